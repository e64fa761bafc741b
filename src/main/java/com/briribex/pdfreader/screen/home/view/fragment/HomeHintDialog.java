/*
 * Hint dialog whose two buttons both store "showHintDialog" as false and then dismiss. It holds
 * the host activity from onAttach until onDestroy.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

public class HomeHintDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = HomeHintDialog.class.getSimpleName() + ":home_dialog_tag";

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_btn_know:
                // commit writes synchronously, so the flag is stored before the dialog goes away.
                AppDirectories.getPreferences().edit().putBoolean("showHintDialog", false).commit();
                //不再显示
                dismiss();
                break;
            case R.id.main_home_dialogDelete_img:
                AppDirectories.getPreferences().edit().putBoolean("showHintDialog", false).commit();
                //不再显示
                dismiss();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity reference so the destroyed dialog no longer holds it.
        activity = null;
    }
}
