/*
 * Shows a guide page for splitting or merging PDFs, chosen by the "type" extra, and sends the user
 * onward from its button. onCreate first works out the texts, the icon and the destination from
 * the extras, then binds the views and applies these values. An unknown type closes the screen
 * before any view is touched. The isSelectFiles extra sets the button's look and text and picks
 * ChooseFilesActivity or AgentWebActivity as the destination. An expired login sends the user to
 * LoginActivity instead.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

public class SplitAndMergeGuideActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ImageView iconView;
    private AppCompatTextView titleTextView;
    private AppCompatTextView contentTextView;
    private Button subscribeButton;
    /**
     * Button destination and its extras, set in onCreate; both branches pass TYPE as pdf_split or
     * pdf_merge.
     */
    private Class targetClass;
    private Bundle targetExtras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_guidance_split);

        // A missing isSelectFiles counts as false, which picks the subscribe text, the red
        // gradient background and AgentWebActivity.
        hasSelectedFiles = getIntent().getExtras().getBoolean("isSelectFiles",false);
        String type = getIntent().getExtras().getString("type");
        // Example: type "merge" with isSelectFiles true gives the merge texts, the combine icon,
        // ChooseFilesActivity and TYPE pdf_merge.
        if ("split".equals(type)){
            titleText = getString(R.string.model_split_pdf_split);
            buttonText = hasSelectedFiles?getString(R.string.choose_file_to_conversion):getString(R.string.model_split_guide_subscribe_btn);
            subtitleText = getString(R.string.model_split_guide_title_tv);
            contentText = getString(R.string.model_split_guide_content_tv);
            iconResId = R.drawable.pic_split;
            targetClass = hasSelectedFiles?ChooseFilesActivity.class:AgentWebActivity.class;
            targetExtras = new Bundle();
            targetExtras.putString("TYPE","pdf_split");
        }else if("merge".equals(type)){
            titleText = getString(R.string.merge_pdf_title);
            subtitleText = getString(R.string.merge_pdf_guide_sub_title);
            contentText = getString(R.string.merge_pdf_guide_sub_content);
            buttonText = hasSelectedFiles?getString(R.string.choose_file_to_conversion):getString(R.string.model_split_guide_subscribe_btn);
            iconResId = R.drawable.homecombine_pic_guide;
            targetClass = hasSelectedFiles?ChooseFilesActivity.class:AgentWebActivity.class;
            targetExtras = new Bundle();
            targetExtras.putString("TYPE","pdf_merge");
        } else{
            // Any other type, or none, finishes the activity and returns before views are bound,
            // so nothing below runs.
            finish();
            return;
        }

        // Views are bound only after the branch above, so the values worked out there can be
        // applied right after.
        initViews();
        subscribeButton.setBackgroundResource(hasSelectedFiles?R.drawable.register_radius:R.drawable.bt_bg_red_gradient);
        subscribeButton.setText(buttonText);
        titleView.setText(titleText);
        titleTextView.setText(subtitleText);
        contentTextView.setText(contentText);
        iconView.setImageResource(iconResId);

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        iconView = (ImageView) findViewById(R.id.id_split_icon);
        titleTextView = (AppCompatTextView) findViewById(R.id.id_split_title);
        contentTextView = (AppCompatTextView) findViewById(R.id.id_split_content);
        subscribeButton = (Button) findViewById(R.id.id_split_subscribe_member);

        backButton.setOnClickListener(view -> this.onBackClick(view));
        subscribeButton.setOnClickListener(view -> this.onSubscribeClick(view));

    }

    private void onBackClick(View view) {
        finish();
    }



    private void onSubscribeClick(View view) {
        // Presses that AppUtils.isRepeatedClick(400) reports as repeated are ignored.
        if(AppUtils.isRepeatedClick(400)) {
            return;
        }

        // An expired login takes priority: LoginActivity opens without targetClass or
        // targetExtras, so the chosen destination is not passed on.
        if (AppPrefs.isLoginExpired()){
            openActivityAndFinish(LoginActivity.class);
        }else{
            openActivityAndFinish(targetClass,targetExtras);
        }
    }
    /**
     * Display values filled in by onCreate before the views exist; the empty-string defaults never
     * reach the views, because unknown types return before binding.
     */
    private boolean hasSelectedFiles;
    private String titleText = "";
    private String subtitleText = "";
    private String contentText = "";
    private int iconResId;
    private String buttonText = "";

}
