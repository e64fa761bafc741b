/*
 * Shows a notice that too many devices are logged in. newInstance registers a creator that calls
 * createDialog, which inflates the layout from the activity captured in onAttach, so the creator
 * must run after attach; each build also sends an analytics event. The close and login buttons
 * both just dismiss, and onDestroyView drops the activity reference.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

public class LoginDevicesLimitDialog extends BaseDialog implements View.OnClickListener {
    private ImageView closeButton;
    private TextView loginButton;
    private Activity activity;

    public static LoginDevicesLimitDialog newInstance(boolean isCancelable) {
        LoginDevicesLimitDialog dialog = new LoginDevicesLimitDialog();
        dialog.setCancelable(isCancelable);
        dialog.setDialogCreator(context -> buildDialog(dialog, context));
        return dialog;
    }

    private static Dialog buildDialog(LoginDevicesLimitDialog dialog, Context context) {
        return dialog.createDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        activity = (Activity) context;
    }

    private Dialog createDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login_devices_limit, null, false);
        closeButton = (ImageView) view.findViewById(R.id.id_login_devices_limit_close);
        closeButton.setOnClickListener(this);
        loginButton = (TextView) view.findViewById(R.id.id_login_devices_limit_btn);
        loginButton.setOnClickListener(this);
        //統計裝置數量過多提示頁面
        AnalyticsTracker.getInstance().sendEvent(getClass(), "17PDF_LOGIN", "DeviceLimit", "DialogLoginDevicesLimit");
        return new AlertDialog.Builder(view.getContext(), R.style.Base_AlertDialog).setView(view).create();
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons share this listener, so either one only dismisses the dialog.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
    }
}
