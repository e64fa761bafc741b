/*
 * Shows a task management hub whose rows open the upload and download task lists, each started
 * with jump_second set to true. initialize binds the views, sets up the toolbar and attaches the
 * row listeners in that order, because the later steps use fields that bindViews fills. The
 * convert row is wired to ConvertOrOcrTaskActivity but hidden as soon as it is bound, so it cannot
 * be tapped.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;

public class TaskManagementActivity extends BaseActivity{
    private Toolbar toolbar;
    private LinearLayout uploadTaskLayout;
    private LinearLayout downloadTaskLayout;
    private LinearLayout convertTaskLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced except on API 26, where the orientation is left unchanged.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_task_management);

        initialize();
    }

    public void initialize(){

        bindViews();

        setupToolbar();

        clearFragments();

    }

    private void clearFragments(){

        // Each row starts its task screen without finishing this one, so back returns here.
        uploadTaskLayout.setOnClickListener( view -> this.openUploadTasks(view));
        downloadTaskLayout.setOnClickListener( view -> this.openDownloadTasks(view));
        convertTaskLayout.setOnClickListener( view -> this.openConvertTasks(view));
    }

    private void openUploadTasks(View v) {
        Intent intent = new Intent(this, UpLoadTaskActivity.class);
        intent.putExtra("jump_second", true);
        startActivity(intent);

    }

    private void openDownloadTasks(View v) {
        Intent intent = new Intent(this, DownLoadTaskActivity.class);
        intent.putExtra("jump_second", true);
        startActivity(intent);

    }

    private void openConvertTasks(View v) {
        Intent intent = new Intent(this, ConvertOrOcrTaskActivity.class);
        intent.putExtra("jump_second", true);
        startActivity(intent);
    }

    private void bindViews() {
        toolbar                 = (Toolbar)findViewById(R.id.tb_part);
        uploadTaskLayout        = (LinearLayout)findViewById(R.id.ll_upload_task);
        downloadTaskLayout      = (LinearLayout)findViewById(R.id.ll_download_task);
        convertTaskLayout       = (LinearLayout) findViewById(R.id.ll_convert_task);
        // Hidden right after binding; clearFragments still attaches a listener to it.
        convertTaskLayout.setVisibility(View.GONE);
    }

    public void setupToolbar() {
        // Any exception while installing the toolbar is caught and only printed, so the screen
        // still opens, possibly without a title or navigation icon.
        try {

            setSupportActionBar(toolbar);
            // Title text and color are set only when a support action bar exists; the navigation
            // icon and its finish handler are set either way.
            if (getSupportActionBar() != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_tb_text_color));
                getSupportActionBar().setTitle(getResources().getString(R.string.task_management));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener( view -> this.onNavigationBack(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNavigationBack(View view) {
        finish();
    }
}
