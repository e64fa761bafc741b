package com.briribex.pdfreader.widget.dialog.base;

/**
 * Receives the answer of a dialog made by ConfirmDialogHelper: the button or item index, or the
 * entered text (null when an input dialog is left without confirming).
 */
public interface ConfirmCallback<T> {
    void onDataResult(T data);
}
