/*
 * A confirmation dialog fragment that cannot be cancelled: show packs the texts into the arguments
 * bundle, attaches the listener and shows the fragment, and onCreateDialog reads the bundle back
 * to build an AlertDialog whose two buttons call the listener's onConfirm or onCancel.
 */
package com.briribex.pdfreader.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.belvolix.pdfreader.R;

public class PermissionDialog extends DialogFragment {
    /**
     * Held only in this field, not in the arguments, so a fragment the system recreates has no
     * listener until setListener is called again; the null checks then let the buttons just close
     * the dialog.
     */
    PermissionDialogListener listener;

    String title;
    String message;
    String positiveText;
    String negativeText;

    /**
     * Returns the shown fragment, or null if building or showing it threw.
     */
    public static PermissionDialog show(FragmentTransaction transaction, String title, String message, String negativeText, String positiveText, PermissionDialogListener listener) {
        PermissionDialog dialogFragment = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            // These keys must match the ones read back in onCreateDialog.
            bundle.putString("cancle", negativeText);
            bundle.putString("ok", positiveText);
            dialogFragment = new PermissionDialog();
            dialogFragment.setArguments(bundle);
            dialogFragment.setListener(listener);
            dialogFragment.show(transaction, "AppPermissionDialog");
        } catch (Exception e) {
            e.printStackTrace();
            dialogFragment = null;
        }
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments the text fields keep whatever they held, which is null for a new
        // fragment.
        if (arguments != null) {
            title = arguments.getString("title");
            message = arguments.getString("message");
            positiveText = arguments.getString("ok");
            negativeText = arguments.getString("cancle");
        }

        Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialogInterface, i) -> this.onPositiveClicked(dialogInterface, i))
                .setNegativeButton(negativeText, (dialogInterface, i) -> this.onNegativeClicked(dialogInterface, i))
                .create();

        // Together with the key listener below, which consumes every key including Back, this
        // leaves the two buttons as the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> consumeKey(dialogInterface, i, keyEvent));
        return dialog;
    }

    private void onPositiveClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onNegativeClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static boolean consumeKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Consume all keys.
        return true;
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void onCancel();
    }
}
