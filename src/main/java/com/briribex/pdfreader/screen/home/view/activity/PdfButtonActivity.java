/*
 * Shows a full-width panel at the bottom of the screen with a single convert action for the file
 * passed in the LOCAL_FILE_BEAN extra. A tap on convert opens LoginActivity if the login has
 * expired. Otherwise it wraps the file in a one-item list, records an analytics click event and
 * hands the list to AppUtils.showFileList. The panel finishes after either path, so each launch
 * handles one tap.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class PdfButtonActivity extends Activity implements View.OnClickListener {

    private TextView convertView;
    private LocalFileBean localFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_button);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Stretches the window to full width and anchors it to the bottom edge instead of the
        // dialog default.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        initViews();
        bindListeners();
    }

    private void initViews() {
        convertView = (TextView) findViewById(R.id.tv_convert);
        // May be null if the extra is absent; the value is added to the list as it is.
        localFile = (LocalFileBean) getIntent().getSerializableExtra("LOCAL_FILE_BEAN");
    }

    private void bindListeners() {
        convertView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_convert:
                if (AppPrefs.isLoginExpired()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    List<LocalFileBean> list = new ArrayList<>();
                    list.add(localFile);
                    AnalyticsTracker.getInstance().sendEvent(this.getClass(), "17PDF_CONVERT", "BtnClick_convertpage", "convert_page_gav3v00");
                    AppUtils.showFileList(list);
                }
                // Finishes on both branches, so the login path does not come back here to convert.
                finish();
                break;
        }
    }
}
