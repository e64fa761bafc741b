/*
 * Hint dialog built through a creator registered on BaseDialog. Building the dialog inflates the
 * hint layout, makes both the close icon and the "know" button dismiss it, and sets
 * "KmCloudMessageHint" to false. The flag is therefore cleared as soon as the dialog is created,
 * before any button is pressed.
 */
package com.briribex.pdfreader.screen.home.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

public class KmCloudHintDialog extends BaseDialog {

    /**
     * Built from HomeHintDialog's class name, so its value equals HomeHintDialog.TAG.
     */
    public static final String TAG = HomeHintDialog.class.getSimpleName() + ":home_dialog_tag";
    private ImageView closeImage;
    private Button knowButton;


    public static KmCloudHintDialog newInstance(boolean canceledOnTouchOutside) {
        KmCloudHintDialog fragment = new KmCloudHintDialog();
        // Despite the parameter name, this sets general cancelability, which covers both the back
        // key and touches outside the dialog.
        fragment.setCancelable(canceledOnTouchOutside);

        // The creator is stored and called later with a context, but it ignores that context and
        // builds the dialog through the fragment's own createDialog.
        fragment.setDialogCreator((Context context) -> createDialogFor(fragment, context));
        return fragment;
    }

    private static Dialog createDialogFor(KmCloudHintDialog fragment, Context context) {
        return fragment.createDialog();
    }

    private Dialog createDialog() {
        // Uses the fragment's own context, so the fragment must be attached when the creator runs.
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.fragment_kmcloud_hint, null, false);

        closeImage = parent.findViewById(R.id.id_kmcloud_hint_close);
        knowButton = parent.findViewById(R.id.kmCloud_hint_btn_know);

        closeImage.setOnClickListener(this::onCloseClick);
        knowButton.setOnClickListener(this::onKnowClick);

        AlertDialog.Builder builder = new AlertDialog.Builder(parent.getContext(), R.style.Update_Message_Dialog);

        // apply writes the flag asynchronously, while the dialog is still being built.
        AppDirectories.getPreferences().edit().putBoolean("KmCloudMessageHint", false).apply();

        return builder.setView(parent).create();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onKnowClick(View view) {
        dismiss();
    }
}
