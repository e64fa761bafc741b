/*
 * Shows the introduction screen for format conversion. A toolbar text opens the task list. The
 * confirm button opens file selection, or the login screen when the login has expired. A hint
 * popup is built while the views are set up but is shown only from onWindowFocusChanged, and only
 * while the shared preference flag "showConvertPopupWindow" is still true; showing it clears the
 * flag. Leaving the screen in onStop dismisses the popup and finishes the activity.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.dialog.popup.CustomPopupWindow;

/**
 * Guide page for the format conversion feature
**/
public class ConversionGuidanceActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleName, rightName;

    private Button confirmButton;

    /**
     * Built once in initPopup during onCreate; onWindowFocusChanged and onStop both use it, so
     * initViews must have run before either is called.
     */
    private PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every SDK level except O (API 26), where the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_format_conversion);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        titleName = (TextView) findViewById(R.id.id_cus_toolbar_title);
        rightName = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        titleName.setText(R.string.convert_fail_Converter);
        confirmButton = (Button)findViewById(R.id.login_fragment_confirm_login);
        rightName.setText(R.string.convert_tips04);
        rightName.setOnClickListener(v -> onRightTextClick(v));
        backButton.setOnClickListener(v -> onBackClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        initPopup();
    }

    private void onRightTextClick(View view){
        Bundle bundle = new Bundle();
        // jump_second true makes ConvertOrOcrTaskActivity select its tab at index 1 rather than
        // index 0.
        bundle.putBoolean("jump_second",true);
        openActivity(ConvertOrOcrTaskActivity.class,bundle);
    }

    private void onBackClick(View view){
        finish();
    }

    private void onConfirmClick(View view){
        // Clicks for which AppUtils.isRepeatedClick(400) reports a repeat are dropped, so a quick
        // double tap cannot open the next screen twice.
        if(AppUtils.isRepeatedClick(400)){
            return;
        }
        // While the login has not expired the user goes straight to ChooseFilesActivity; otherwise
        // only the login screen opens and no file selection starts.
        if(!AppPrefs.isLoginExpired()){
            openActivity(ChooseFilesActivity.class);
        }else{
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void initPopup(){
       // The builder inflates popup_hint at wrap-content size with full background alpha, and
       // bindPopupHint fills in its text.
       popupWindow = new CustomPopupWindow.PopupWindowBuilder(this)
               .setLayoutId(R.layout.popup_hint)
               .setSize(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
               .setBackgroundAlpha(1.0f)
               .setViewListener((view, layoutResId) -> bindPopupHint(view,layoutResId))
               .setOutsideTouchable(true)
               .build();
    }

    private static void bindPopupHint(View view, int layoutResId){
        TextView text = (TextView) view.findViewById(R.id.popup_window_hint);
        text.setText(R.string.popup_convert_hint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is shown only after the window has gained focus, when the anchor view is
        // attached to a window; a loss of focus returns at once.
        if(!hasFocus){
            return;
        }
        // The flag defaults to true, so the hint appears on the first focus gain ever. It is
        // dropped 30 pixels up from the right-hand text's bottom edge. commit writes false
        // synchronously, so later focus changes and later launches skip it.
        if(AppDirectories.getPreferences().getBoolean("showConvertPopupWindow",true)) {
            popupWindow.showAsDropDown(rightName, 0, -30);
            AppDirectories.getPreferences().edit().putBoolean("showConvertPopupWindow", false).commit();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The popup is dismissed before finish so it does not outlive this activity's window;
        // because the activity then finishes, returning to this screen needs a new launch.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        finish();
    }
}
