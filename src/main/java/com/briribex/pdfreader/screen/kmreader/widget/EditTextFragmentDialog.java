/*
 * Shows a modal text-input dialog whose title, input mode and result callback travel in the
 * fragment's argument bundle. onCreateDialog reads the bundle back, sets the EditText's hint and
 * input type from the type value, and builds an AlertDialog. The dialog's OK and Cancel buttons
 * hide the keyboard and then report to the callback. onStart widens the window to four fifths of
 * the screen, dims what is behind it and forces the soft keyboard up; onStop hides the keyboard
 * again.
 */
package com.briribex.pdfreader.screen.kmreader.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.ScreenUtils;

import java.io.Serializable;

public class EditTextFragmentDialog extends DialogFragment {

    private EditText editText;
    private ICallBack callback;

    /**
     * @param type 输入显示的对话框类型
     * @param title 标题
     */
    public static EditTextFragmentDialog newInstance(int type, String title, ICallBack callback) {
        // Arguments go into the bundle rather than fields so the framework can hand them back when
        // it re-creates the fragment; the callback can only go into the bundle because ICallBack
        // extends Serializable.
        EditTextFragmentDialog dialog = new EditTextFragmentDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", type);
        bundle.putSerializable("callback", callback);
        dialog.setArguments(bundle);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_dialog_edittext, null);
        editText = view.findViewById(R.id.id_dialog_input_edt);

        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        int type = bundle.getInt("type");
        // The callback field stays null until this runs, which is why each handler checks it
        // before calling.
        callback = (ICallBack) bundle.getSerializable("callback");

        // A type other than these four leaves the layout's own hint and input type in place.
        if(type == 4097){
            editText.setHint(getString(R.string.dialog_input_password));
            // The password variation only masks the text when it is combined with the text class,
            // so both flags are set.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }else if(type == 4098){
            editText.setHint(getString(R.string.dialog_input_content));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }else if(type == 4099){
            editText.setHint(R.string.scan_rename_tips);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }else if(type == 4100){
            editText.setHint(R.string.dialog_input_bookmark);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Requesting focus here makes the field the target of the soft keyboard that onStart
        // forces visible.
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.common_dialog_helper_style);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onInputConfirmed(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onInputCancelled(dialog, which));
        AlertDialog ad = builder.create();
        // A tap outside cancels the dialog, which reaches onCancel and callback.onCancel, not the
        // negative button handler.
        ad.setCanceledOnTouchOutside(true);
        return ad;
    }

    /**
     * The keyboard is hidden before the callback runs; the callback gets the field's current text,
     * which is an empty string if nothing was typed.
     */
    private void onInputConfirmed(DialogInterface dialog, int whichButton) {
        KeyboardUtils.hideKeyboard(editText);
        if(callback != null)
            callback.onPositive(editText.getText().toString());
    }

    private void onInputCancelled(DialogInterface dialog, int whichButton) {
        KeyboardUtils.hideKeyboard(editText);
        if(callback != null)
            callback.onNegative();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if ((dialog instanceof ProgressDialog)
                        || (dialog instanceof DatePickerDialog)) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.4f;  //背景透明度

            // For example, a screen 1080 px wide gives a dialog 864 px wide.
            attributes.width = ScreenUtils.getScreenWidth(getContext()) * 4 / 5;
            window.setAttributes(attributes);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
    }

    @Override
    public void onStop() {
        // The soft input mode is switched to hidden before the fragment stops, so the keyboard
        // that onStart forced up is dismissed with the dialog.
        Window window = getDialog().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs for back presses and outside taps, and the callback is told before the
        // superclass handles the cancel.
        if(callback != null)
            callback.onCancel();
        super.onCancel(dialog);
    }

    /**
     * The three methods report the three ways the dialog can end: confirm with text, cancel
     * button, or dismissal.
     */
    public interface ICallBack extends Serializable {
        //确认
        void onPositive(String input);

        //取消
        void onNegative();

        //对话框取消
        void onCancel();
    }

}
