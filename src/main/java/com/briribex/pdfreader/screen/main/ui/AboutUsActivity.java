/*
 * Runs a second about screen built on a custom toolbar row. It has a back button, a version line,
 * a company row that opens CompanyIntroductionActivity, and rows that open an email composer or a
 * chat app. The company row and the chat row are shown only when DeviceInfoHelper reports a
 * Chinese locale. The chat action copies a fixed number, launches the first of two chat-app
 * packages that is installed, and otherwise opens a chat URI.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.utils.AppUtils2;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;

public class AboutUsActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout toolbarParent, companyLayout, qqSupportLayout;
    private ImageView toolbarBack;
    private TextView toolbarTitle, toolbarRightText, currentVersionView, qqSupportView, technicSupportView, businessSupportView;

    @Override
    protected void onCreate(Bundle mBundle) {
        super.onCreate(mBundle);
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_about_us);
        toolbarParent = findViewById(R.id.id_cus_toolbar_parent);
        // The shared toolbar row is made transparent and its right-hand text hidden, because this
        // screen uses only the back arrow and the title.
        toolbarParent.setBackgroundColor(Color.TRANSPARENT);
        toolbarBack = findViewById(R.id.id_cus_toolbar_back);
        toolbarBack.setOnClickListener(this::onBackClick);
        toolbarTitle = findViewById(R.id.id_cus_toolbar_title);
        toolbarTitle.setText(R.string.about_us);
        toolbarRightText = findViewById(R.id.id_cus_toolbar_right_tv);
        toolbarRightText.setVisibility(View.GONE);
        companyLayout = findViewById(R.id.about_company_rel);
        currentVersionView = findViewById(R.id.about_us_current_version);
        companyLayout.setOnClickListener(this);
        currentVersionView.setText(String.format("%s %s", "17PDF_xiaomi_4.5.0", "release"));
        qqSupportLayout = findViewById(R.id.id_qq_support_rl);
        qqSupportView = findViewById(R.id.id_qq_support);
        // Click handlers go on the inner views, while the surrounding rows are only shown or
        // hidden below.
        qqSupportView.setOnClickListener(this::onQqSupportClick);

        businessSupportView = findViewById(R.id.id_business_support);
        businessSupportView.setOnClickListener(this::onBusinessClick);
        technicSupportView = findViewById(R.id.id_technic_support);
        technicSupportView.setOnClickListener(this::onTechnicSupportClick);
        // If the locale check throws, both rows keep the visibility set in the layout.
        try {
            companyLayout.setVisibility(DeviceInfoHelper.isChineseLocale() ? View.VISIBLE : View.GONE);
            qqSupportLayout.setVisibility(DeviceInfoHelper.isChineseLocale() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        // Goes through onBackPressed rather than finish, so the activity's normal back handling
        // runs.
        onBackPressed();
    }

    private void onQqSupportClick(View view) {//打开QQ
        openQqChat();
    }

    private void onBusinessClick(View view) {
        String email = "pr@vendor.example";
        AppUtils2.sendEmail(AboutUsActivity.this, email);
    }

    private void onTechnicSupportClick(View view) {
        String email = "support@vendor.example";
        AppUtils2.sendEmail(this, email);
    }

    @Override
    public void onClick(View v) {
        // Only the company row is routed through this switch; the other views use method
        // references.
        switch (v.getId()) {
            case R.id.about_company_rel:
                openActivity(CompanyIntroductionActivity.class);
                break;

        }
    }

    private void openQqChat() {
        // Copies a fixed number to the clipboard, then tries two chat-app package names in order.
        // A package whose launch intent is null starts nothing.
        try{
            //copy qq number
            ClipboardManager cmbr = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmbr.setText("123456789");
            if (AppUtils2.isPackageInstalled("com.tencent.qq.mm")) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.qq.mm");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                }
            } else if (AppUtils2.isPackageInstalled("com.tencent.mobileqq")) {
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                }
            } else {
                // Used when neither package is installed: the chat URI is opened with ACTION_VIEW
                // in a new task.
                Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=group&uin=123456789&version=1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }catch (Exception e){
            // The catch opens the same chat URI as the branch above, covering failures in the
            // clipboard call, the package checks or a launch; an exception thrown here is not
            // caught in this method.
            Uri uri = Uri.parse("mqqwpa://im/chat?chat_type=group&uin=123456789&version=1");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }
}
