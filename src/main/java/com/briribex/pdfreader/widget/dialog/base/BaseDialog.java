package com.briribex.pdfreader.widget.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

/**
 * Dialog fragment whose dialog is built by a creator set before it is shown (the three setter
 * names are the same setting). Without a creator it shows a plain empty dialog.
 */
public class BaseDialog extends RxDialogFragment {

    public interface DialogCreator {
        Dialog createDialog(Context context);
    }

    public interface DialogDismissListener {
        void onDismiss();
    }

    private DialogCreator dialogCreator;
    private DialogDismissListener dismissListener;

    public void setDialogCreator(DialogCreator creator) {
        this.dialogCreator = creator;
    }

    public void setDialogFactory(DialogCreator creator) {
        setDialogCreator(creator);
    }

    public void setOnCreateDialogListener(DialogCreator creator) {
        setDialogCreator(creator);
    }

    public void setDismissListener(DialogDismissListener listener) {
        this.dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialogCreator != null) {
            Dialog dialog = dialogCreator.createDialog(getActivity());
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            DialogDismissListener listener = dismissListener;
            // Reported once, even if the dialog is dismissed again while the fragment goes away.
            dismissListener = null;
            listener.onDismiss();
        }
    }

    /**
     * Shows the dialog under the tag unless this fragment is already added.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (!isAdded()) {
            show(manager, tag);
        }
    }

    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }
}
