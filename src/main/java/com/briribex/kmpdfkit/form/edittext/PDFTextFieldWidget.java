package com.briribex.kmpdfkit.form.edittext;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Editor laid over a text field of a PDF form. The typed value is handed to the listener when
 * the user presses Done or the editor loses focus.
 */
public class PDFTextFieldWidget extends EditText {

    public interface OnValueCommitListener {
        void onValueCommit(PDFTextFieldWidget widget, String value);
    }

    private OnValueCommitListener listener;
    private int fieldIndex = -1;
    private boolean committed;

    public PDFTextFieldWidget(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0x33, 0x00, 0x71, 0xEE));
        setPadding(2, 0, 2, 0);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commit();
                    return true;
                }
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commit();
                }
            }
        });
    }

    /**
     * Starts editing the field (index as the engine counts the page's text fields) with its value
     * and a text size in pixels.
     */
    public void edit(int fieldIndex, String value, float textSizePx, OnValueCommitListener listener) {
        this.fieldIndex = fieldIndex;
        this.listener = listener;
        committed = false;
        setText(value == null ? "" : value);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        setSelection(getText().length());
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    /**
     * Hands the value over once; later calls do nothing until the next edit.
     */
    public void commit() {
        if (committed) {
            return;
        }
        committed = true;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        if (listener != null) {
            listener.onValueCommit(this, getText().toString());
        }
    }
}
