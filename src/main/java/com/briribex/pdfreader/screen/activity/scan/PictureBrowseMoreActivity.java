/*
 * Shows a small options window over the scanned-picture browser. It lets the user pick Batch or
 * Single for the shared scan project's export and rotation modes, shows the project's page size,
 * and reports which option was tapped. onCreate loads the layout, initViews preselects controls
 * from MyApplication.scanProject, and bindListeners sends all eight views to onClick. Each click
 * builds a result Intent whose "result" extra is the clicked view's id. clearFragments then
 * returns it with RESULT_OK after a 200 ms delay. Export and rotation picks are also written
 * straight into the shared project.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;

public class PictureBrowseMoreActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout modelLayout;
    private TextView deleteButton, addButton, cameraButton;
    private RadioButton exportBatchRadio, exportSingleRadio, rotationBatchRadio, rotationSingleRadio;
    private TextView pageSizeView;
    /**
     * Set from the "isList" intent extra; only used to decide whether the mode section is shown.
     */
    private boolean isList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is applied on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //強制直立
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Tapping outside closes the window without calling setResult, so the caller gets the
        // default cancelled result rather than RESULT_OK.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.picture_browse_more);
        initViews();
        bindListeners();
    }

    private void initViews() {
        deleteButton = (TextView) findViewById(R.id.tv_pictureBrowseMore_delete);
        addButton = (TextView) findViewById(R.id.tv_pictureBrowseMore_add);
        cameraButton = (TextView) findViewById(R.id.tv_pictureBrowseMore_cemera);
        modelLayout = (LinearLayout) findViewById(R.id.ll_pictureBrowseMore_model);

        exportBatchRadio = findViewById(R.id.tv_pictureBrowseMore_11);
        exportSingleRadio = findViewById(R.id.tv_pictureBrowseMore_12);
        rotationBatchRadio = findViewById(R.id.tv_pictureBrowseMore_21);
        rotationSingleRadio = findViewById(R.id.tv_pictureBrowseMore_22);
        pageSizeView = findViewById(R.id.tv_pictureBrowseMore_pagesize);

        // A missing extra defaults to false, which keeps the export/rotation section visible; true
        // hides it.
        isList = getIntent().getBooleanExtra("isList", false);
        if (isList) {
            modelLayout.setVisibility(View.GONE);
        }

        exportBatchRadio.setChecked(false);
        exportSingleRadio.setChecked(false);
        // Any export value other than "Batch", including null, preselects Single, so exactly one
        // export option starts checked.
        if ("Batch".equals(MyApplication.scanProject.export)) {
            exportBatchRadio.setChecked(true);
            // Only the checked option gets the scan color and full alpha; the other keeps its
            // layout styling.
            if (exportBatchRadio.isChecked()) {
                exportBatchRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                exportBatchRadio.setAlpha(1);

            }
        } else {
            exportSingleRadio.setChecked(true);
            if (exportSingleRadio.isChecked()) {
                exportSingleRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                exportSingleRadio.setAlpha(1);
            }
        }

        rotationBatchRadio.setChecked(false);
        rotationSingleRadio.setChecked(false);
        // Same rule for rotation: anything but "Batch" selects Single.
        if ("Batch".equals(MyApplication.scanProject.rotation)) {
            rotationBatchRadio.setChecked(true);
            if (rotationBatchRadio.isChecked()) {
                rotationBatchRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                rotationBatchRadio.setAlpha(1);
            }
        } else {
            rotationSingleRadio.setChecked(true);
            if (rotationSingleRadio.isChecked()) {
                rotationSingleRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                rotationSingleRadio.setAlpha(1);
            }
        }

        // Concatenating with "" turns the page size into display text whatever its type.
        pageSizeView.setText(MyApplication.scanProject.pageSize + "");

    }

    private void bindListeners() {
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        exportBatchRadio.setOnClickListener(this);
        exportSingleRadio.setOnClickListener(this);
        rotationBatchRadio.setOnClickListener(this);
        rotationSingleRadio.setOnClickListener(this);
        pageSizeView.setOnClickListener(this);
    }

    /**
     * Rebuilt on every click in onClick and read later by clearFragments.
     */
    private Intent resultIntent = null;

    @Override
    public void onClick(View v) {
        // A fresh Intent per click keeps an earlier click's "result" extra from carrying over.
        resultIntent = new Intent();
        switch (v.getId()) {
            case R.id.tv_pictureBrowseMore_11:
                // 批处理
                MyApplication.scanProject.export = "Batch";
                if (exportBatchRadio.isChecked()) {
                    exportBatchRadio.setAlpha(1);
                    exportBatchRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                }
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_11);
                break;
            case R.id.tv_pictureBrowseMore_12:
                // 单处理
                MyApplication.scanProject.export = "Single";
                if (exportSingleRadio.isChecked()) {
                    exportSingleRadio.setAlpha(1);
                    exportSingleRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                }
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_12);
                break;
            case R.id.tv_pictureBrowseMore_21:
                // 批旋转
                MyApplication.scanProject.rotation = "Batch";
                if (rotationBatchRadio.isChecked()) {
                    rotationBatchRadio.setAlpha(1);
                    rotationBatchRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                }
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_21);
                break;
            case R.id.tv_pictureBrowseMore_22:
                // 单旋转
                MyApplication.scanProject.rotation = "Single";
                if (rotationSingleRadio.isChecked()) {
                    rotationSingleRadio.setAlpha(1);
                    rotationSingleRadio.setTextColor(getResources().getColor(R.color.scan_bg_color));
                }
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_22);
                break;
            // Delete, add and camera only report their view id; any action on them is left to the
            // caller.
            case R.id.tv_pictureBrowseMore_delete:
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_delete);
                break;
            case R.id.tv_pictureBrowseMore_add:
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_add);
                break;
            case R.id.tv_pictureBrowseMore_cemera:
                resultIntent.putExtra("result", R.id.tv_pictureBrowseMore_cemera);
                break;
            case R.id.tv_pictureBrowseMore_pagesize:
                // Opens the page-size screen and finishes immediately; this path puts no "result"
                // extra in the Intent.
                startActivity(new Intent(PictureBrowseMoreActivity.this, SetPageSizeActivity.class));
                finish();
                break;
        }
        // Every click, including the page-size one, schedules clearFragments 200 ms later through
        // the handler inherited from BaseActivity.
        handler.postDelayed(PictureBrowseMoreActivity.this::clearFragments, 200);
    }

    /**
     * Returns RESULT_OK with the Intent built by the latest click, then closes the window.
     */
    private void clearFragments() {
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
