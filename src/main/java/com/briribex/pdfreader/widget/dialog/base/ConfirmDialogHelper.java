package com.briribex.pdfreader.widget.dialog.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Builds and shows the app's standard dialogs as BaseDialog fragments: a loading spinner, an
 * OK/Cancel question, a one-line input and a list of choices.
 * A question reports DialogInterface.BUTTON_POSITIVE when OK is pressed and nothing otherwise.
 * An input dialog reports the text on OK and null when it is left in any other way.
 */
public class ConfirmDialogHelper {

    /**
     * Input type code for a password field; any other code gives a plain text field.
     */
    public static final int INPUT_PASSWORD = 4097;

    private static final String TAG_LOADING = "ConfirmDialogHelper.loading";
    private static final String TAG_CONFIRM = "ConfirmDialogHelper.confirm";
    private static final String TAG_INPUT = "ConfirmDialogHelper.input";
    private static final String TAG_CHOICE = "ConfirmDialogHelper.choice";

    private ConfirmDialogHelper() {
    }

    /**
     * Shows an indeterminate loading dialog with the message and returns its fragment, which the
     * caller dismisses when the work is done.
     */
    public static DialogFragment show(FragmentManager manager, String message, boolean cancelable) {
        BaseDialog dialog = new BaseDialog();
        dialog.setCancelable(cancelable);
        dialog.setDialogCreator(context -> {
            ProgressDialog progress = new ProgressDialog(context);
            progress.setIndeterminate(true);
            progress.setMessage(message);
            return progress;
        });
        dialog.show(manager, TAG_LOADING);
        return dialog;
    }

    public static void show(FragmentManager manager, String message, ConfirmCallback<Integer> callback,
                            boolean cancelable, BaseDialog.DialogDismissListener dismissListener) {
        show(manager, null, message, callback, cancelable, dismissListener);
    }

    public static void show(FragmentManager manager, String title, String message, ConfirmCallback<Integer> callback,
                            boolean cancelable, BaseDialog.DialogDismissListener dismissListener) {
        BaseDialog dialog = new BaseDialog();
        dialog.setCancelable(cancelable);
        dialog.setDismissListener(dismissListener);
        dialog.setDialogCreator(context -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        if (callback != null) {
                            callback.onDataResult(which);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        });
        dialog.show(manager, TAG_CONFIRM);
    }

    /**
     * Asks for one line of text; inputType 4097 hides it as a password.
     */
    public static void show(FragmentManager manager, int inputType, String title, ConfirmCallback<String> callback,
                            boolean cancelable, BaseDialog.DialogDismissListener dismissListener) {
        BaseDialog dialog = new BaseDialog();
        dialog.setCancelable(cancelable);
        final boolean[] answered = {false};
        dialog.setDismissListener(() -> {
            if (!answered[0] && callback != null) {
                callback.onDataResult(null);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        dialog.setDialogCreator(context -> {
            EditText edit = new EditText(context);
            edit.setSingleLine(true);
            edit.setInputType(inputType == INPUT_PASSWORD
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_CLASS_TEXT);
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(edit)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        answered[0] = true;
                        if (callback != null) {
                            callback.onDataResult(edit.getText().toString());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        });
        dialog.show(manager, TAG_INPUT);
    }

    public static void showConfirmDialog(FragmentManager manager, int inputType, String title, ConfirmCallback<String> callback,
                                         boolean cancelable, BaseDialog.DialogDismissListener dismissListener) {
        show(manager, inputType, title, callback, cancelable, dismissListener);
    }

    /**
     * Lists the items; a tap reports its index and closes the dialog.
     */
    public static void showChoiceDialog(FragmentManager manager, String title, String[] items,
                                        ConfirmCallback<Integer> callback, boolean cancelable) {
        BaseDialog dialog = new BaseDialog();
        dialog.setCancelable(cancelable);
        dialog.setDialogCreator(context -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder.setItems(items, (DialogInterface d, int which) -> {
                if (callback != null) {
                    callback.onDataResult(which);
                }
            }).create();
        });
        dialog.show(manager, TAG_CHOICE);
    }
}
