/*
 * Shows the outcome of a PDF export: a non-empty "savePath" extra means success, while an empty or
 * missing one means failure. On success, it records the path as a PdfSplitInfo row for the current
 * member on a background thread and shows the path in the tips text. The "from" extra decides
 * which earlier screens the Done and view buttons close through ActivityStack before this one
 * finishes.
 */
package com.briribex.pdfreader.screen.activity.reader;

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
import com.briribex.pdfreader.model.PdfSplitInfo;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfSplitActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;

import org.litepal.LitePal;

public class PdfExportResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView rightTextView;
    private String savePath;
    private TextView tipsView;
    private Button successDoneButton;
    private Button successScanButton;
    private Button failedDoneButton;
    private View successLayout;
    private View failedLayout;
    /**
     * Names the flow that launched this screen ("choose" or "document"). getStringExtra replaces
     * the default with null when the extra is missing, and the equals checks treat null as neither
     * flow.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null) {
            savePath = getIntent().getStringExtra("savePath");
            from = getIntent().getStringExtra("from");
        }

        setContentView(R.layout.activity_pdf_export_result);

        backButton = findViewById(R.id.id_cus_toolbar_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.pdf_export_result);

        rightTextView = findViewById(R.id.id_cus_toolbar_right_tv);
        rightTextView.setVisibility(View.GONE);

        successLayout = findViewById(R.id.id_pdf_export_success_in);
        failedLayout = findViewById(R.id.id_pdf_export_failed_in);

        tipsView = findViewById(R.id.id_pdf_export_success_tips);

        successDoneButton = findViewById(R.id.id_pdf_export_success_done);
        successDoneButton.setOnClickListener(this);

        successScanButton = findViewById(R.id.id_pdf_export_success_scan);
        successScanButton.setOnClickListener(this);

        failedDoneButton = findViewById(R.id.id_pdf_export_failed_done);
        failedDoneButton.setOnClickListener(this);

        // A null or empty savePath counts as a failed export, so only the failure layout is shown.
        if (TextUtils.isEmpty(savePath)) {
            successLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
        } else {
            // The database write runs on TaskExecutor, off the main thread.
            TaskExecutor.getInstance().execute(() -> saveExportRecord());

            // The saved path is inserted into the localized tips text.
            tipsView.setText(String.format(getString(R.string.pdf_export_save_tips), savePath));
            successLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
        }
    }

    private void saveExportRecord() {
        // Inserts a row only when none exists for the same path and member ID, so exporting to the
        // same path again adds no duplicate.
        if (!LitePal.isExist(PdfSplitInfo.class, "absolutelyPath = ? and accountID = ?", savePath, AppPrefs.getMemberId())) {
            new PdfSplitInfo(savePath, AppPrefs.getMemberId()).save();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow and the failure Done button share onBackPressed.
            case R.id.id_cus_toolbar_back:
            case R.id.id_pdf_export_failed_done:
                onBackPressed();
                break;
            case R.id.id_pdf_export_success_done:
                // For "choose", the file picker, page editor, export path and split screens are
                // closed along with this one; for "document", only the page editor and export path
                // screens are closed.
                if ("choose".equals(from)) {
                    ActivityStack.getInstance().finishActivityOfClass(ChooseFilesActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(EditPageActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(PdfExportPathActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(PdfSplitActivity.class);
                    finish();
                } else if ("document".equals(from)) {
                    ActivityStack.getInstance().finishActivityOfClass(EditPageActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(PdfExportPathActivity.class);
                    finish();
                } else {
                    // Any other origin, including a null one, simply goes back.
                    onBackPressed();
                }
                break;
            case R.id.id_pdf_export_success_scan:
                // This button sits in the success layout, which is shown only for a non-empty
                // savePath, so the path is set here. It opens the file; for "document", it also
                // closes the export path, page editor and reader screens, and in every case it
                // finishes this screen.
                AppUtils2.openFile(this, new File(savePath));
                if ("document".equals(from)) {
                    ActivityStack.getInstance().finishActivityOfClass(PdfExportPathActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(EditPageActivity.class);
                    ActivityStack.getInstance().finishActivityOfClass(ProReaderActivity.class);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
