/*
 * Shows the outcome of a PDF merge from the "savePath" extra. An empty value selects the failure
 * layout. A path selects the success layout, shows the path in the tips text and records the file
 * with the member id through PdfMergeInfo.onSave. The back icon and the failure button both go
 * back. The two success buttons set the same file-picker request value and post a CHOOSE_HOME_TAB
 * event with value 1, then either close every activity except the main one or open the merged
 * file.
 */
package com.briribex.pdfreader.screen.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.model.PdfMergeInfo;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;

public class PdfMergeResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView toolbarTitleView , resultTitleView;
    private TextView toolbarRightView , tipsView;

    private Button doneButton, scanButton;

    private Button failedDoneButton;

    private View successLayout, failedLayout;

    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null) {
            // PdfMergePathActivity sends the merged file's absolute path here, or an empty string
            // when the merge failed.
            savePath = getIntent().getExtras().getString("savePath");
        }
        setContentView(R.layout.activity_pdf_export_result);
        backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backButton.setOnClickListener(this);
        toolbarTitleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        toolbarTitleView.setText(R.string.merge_pdf_title);
        toolbarRightView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        toolbarRightView.setVisibility(View.GONE);
        resultTitleView = (TextView) findViewById(R.id.id_pdf_result_title);

        successLayout = (View) findViewById(R.id.id_pdf_export_success_in);
        failedLayout = (View) findViewById(R.id.id_pdf_export_failed_in);
        tipsView = (TextView) findViewById(R.id.id_pdf_export_success_tips);
        doneButton = (Button) findViewById(R.id.id_pdf_export_success_done);
        doneButton.setOnClickListener(this);
        scanButton = (Button) findViewById(R.id.id_pdf_export_success_scan);
        scanButton.setOnClickListener(this);
        failedDoneButton = (Button) findViewById(R.id.id_pdf_export_failed_done);
        failedDoneButton.setOnClickListener(this);
        // TextUtils.isEmpty treats a missing value (null) and an empty string alike, so either one
        // shows the failure layout and leaves the result title at its layout default.
        if (TextUtils.isEmpty(this.savePath)) {
            this.successLayout.setVisibility(View.GONE);
            this.failedLayout.setVisibility(View.VISIBLE);
        } else {
            // The merge record is saved only in the success branch, each time this activity is
            // created with a path.
            PdfMergeInfo info = new PdfMergeInfo(savePath,AppPrefs.getMemberId());
            info.onSave();
            tipsView.setText(String.format(getString(R.string.pdf_export_save_tips), savePath));
            this.successLayout.setVisibility(View.VISIBLE);
            this.failedLayout.setVisibility(View.GONE);
            resultTitleView.setText(R.string.merge_pdf_successed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_cus_toolbar_back:
                onBackPressed();
                break;
            case R.id.id_pdf_export_failed_done:
                onBackPressed();
                break;
            case R.id.id_pdf_export_success_done:
                try {
                    // The done button then calls finishAllExceptMain, which closes the rest of the
                    // activity stack after the event is posted.
                    FileTypes.pickFileRequest = 268435489;
                    EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));
                    ActivityStack.getInstance().finishAllExceptMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_pdf_export_success_scan:
                try {
                    FileTypes.pickFileRequest = 268435489;
                    EventBusHelper.getInstance().post(new MessageEvent<>("CHOOSE_HOME_TAB", 1));

                    // Unlike the done button, scan leaves the activity stack in place and opens
                    // the merged file through AppUtils2.openFile. Any failure is only printed.
                    File viewFile = new File(savePath);
                    AppUtils2.openFile(PdfMergeResultActivity.this, viewFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }
}
