/*
 * Shows the action menu for a scan project and reports the chosen action to the caller as an
 * integer "result" extra with RESULT_OK. Save and share-as-PDF both return 768 and differ only in
 * the isOpenPdf flag they set on the shared project. The other actions return 769 to 772. Tapping
 * the mode text does nothing and leaves the menu open.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;

public class ScanMenuActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private LinearLayout saveLayout;
    private TextView modelText;
    private LinearLayout sharePdfLayout;
    private LinearLayout shareLayout;
    private LinearLayout renameLayout;
    private LinearLayout addLayout;
    private LinearLayout deleteLayout;

    private String title;
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.scan_menu);
        initViews();
        bindClicks();
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.tv_scanMenu_title);
        saveLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_save);
        modelText = (TextView) findViewById(R.id.tv_scanMenu_model);
        sharePdfLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_sharePdf);
        shareLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_share);
        renameLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_rename);
        addLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_add);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_scanMenu_delete);

        // Title comes from the "name" extra; if it is absent, the concatenation shows the text
        // "null".
        title = getIntent().getStringExtra("name");
        titleText.setText("" + title);

        // Radio icon mirrors the project's isOpenPdf flag: 0 shows it off, any other value shows
        // it on.
        if (MyApplication.scanProject.isOpenPdf == 0) {
            modelText
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
        } else {
            modelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
        }

    }

    private void bindClicks() {
        saveLayout.setOnClickListener(this);
        modelText.setOnClickListener(this);
        sharePdfLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View clickView) {

        // Reset on each click so only a branch that builds an intent closes the screen.
        resultIntent = null;

        switch (clickView.getId()) {
            case R.id.ll_scanMenu_save:
                // isOpenPdf 0 means save only; the share-PDF branch below returns the same 768 but
                // sets 1.
                MyApplication.scanProject.isOpenPdf = 0;
                resultIntent = new Intent();
                resultIntent.putExtra("result", 768);
                break;
            case R.id.tv_scanMenu_model:
                // No result is built, so the screen stays open.
                break;
            case R.id.ll_scanMenu_sharePdf:
                MyApplication.scanProject.isOpenPdf = 1;
                resultIntent = new Intent();
                resultIntent.putExtra("result", 768);
                break;
            case R.id.ll_scanMenu_share:
                resultIntent = new Intent();
                resultIntent.putExtra("result", 769);
                break;
            case R.id.ll_scanMenu_rename:
                resultIntent = new Intent();
                resultIntent.putExtra("result", 770);
                break;
            case R.id.ll_scanMenu_add:
                resultIntent = new Intent();
                resultIntent.putExtra("result", 771);
                break;
            case R.id.ll_scanMenu_delete:
                resultIntent = new Intent();
                resultIntent.putExtra("result", 772);
                break;
        }

        // Caller gets the code via the "result" extra; clicks with no intent leave the activity
        // running.
        if (resultIntent != null) {
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
