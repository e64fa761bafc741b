/*
 * A dialog fragment that renames one file in place. setFile splits the name into a base and an
 * extension, the user edits only the base, and OK rebuilds the full name and renames the file on a
 * background executor. The result is posted back to the UI thread, where the callback gets a
 * one-element list holding the new file and the dialog is dismissed; the media scanner is then
 * asked to scan the new path. Only the file path survives a saved state, so a callback must be set
 * again after recreation.
 */
package com.briribex.pdfreader.screen.main.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.SimpleTextWatcher;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.file.FileUtils2;
import com.briribex.pdfreader.utils.file.MediaScanner;
import com.briribex.pdfreader.utils.file.ResultCallback;

import java.io.File;
import java.util.ArrayList;

public class RenameFileDialog extends DialogFragment {
    private static final String KEY_FILE = "file";

    private File file;
    private EditText nameInput;

    private String newName;
    private String originalName;
    private String extension;

    private ResultCallback callback;
    private TextView okView;
    private TextView cancelView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the fragment is recreated without setFile being called, this restores the file from
        // the path saved in onSaveInstanceState.
        if (file == null && savedInstanceState != null && savedInstanceState.getString(KEY_FILE) != null) {
            setFile(new File(savedInstanceState.getString(KEY_FILE)));
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename, null);
        initViews(view);

        // show() builds and displays an empty alert first, and the inflated layout then replaces
        // its whole content, so no builder title or buttons appear.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).show();
        dialog.setContentView(view);
        // allow the soft keyboard to show for the EditText inside the dialog
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void initViews(View view) {
        nameInput = (EditText) view.findViewById(R.id.et_DialogRename_name);
        nameInput.setText(originalName);

        nameInput.setSelectAllOnFocus(true);
        nameInput.selectAll();

        okView = (TextView) view.findViewById(R.id.tv_DialogRename_ok);
        // OK starts disabled and grey until the text watcher sees a non-empty name that differs
        // from the original base name.
        okView.setEnabled(false);
        okView.setTextColor(0xffaaaaaa);
        okView.setOnClickListener(this::onOkClicked);

        cancelView = (TextView) view.findViewById(R.id.tv_DialogRename_cancle);
        cancelView.setOnClickListener(this::onCancelClicked);

        nameInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                newName = s.toString();
                // The check is against the base name only and is case-sensitive: with original
                // "notes", typing "notes" or clearing the field keeps OK disabled, while "Notes"
                // enables it.
                if (originalName.equals(newName) || newName.length() <= 0) {
                    okView.setTextColor(0xffaaaaaa);
                    okView.setEnabled(false);
                }else {
                    okView.setEnabled(true);
                    okView.setTextColor(getContext().getResources().getColor(R.color.dialog_button));
                }
            }
        });
    }

    private void onOkClicked(View view) {
        // Renaming touches the file system, so it runs on the shared executor instead of the UI
        // thread.
        TaskExecutor.getInstance().execute(this::renameFile);
    }

    private void renameFile() {
        ArrayList<File> files = new ArrayList<File>();
        boolean renameDown = false;
        File notifyFile = null;
        try {
            // The extension the user never saw is added back: the new base "draft" with extension
            // "pdf" gives "draft.pdf", and with no extension the typed name is used unchanged.
            final String name = TextUtils.isEmpty(extension) ? newName : newName+ "." +extension;
            boolean renamed = FileUtils2.renameFile(file, name);
            // This is built from the target name whether or not the rename worked, so the scan in
            // finally runs for that path in both cases; an exception before this line leaves it
            // null and skips the scan.
            notifyFile = new File(file.getParentFile(), name);
            if (renamed){
                renameDown = true;
                ToastUtils.show(getContext(), R.string.fileManager_reName_success);
                files.add(notifyFile);
            } else {
                ToastUtils.show(getContext(), R.string.fileManager_reName_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // With no activity the UI step is skipped, so the callback is not called and the
            // dialog is not dismissed from here.
            if (getActivity() != null){
                final boolean result = renameDown;
                getActivity().runOnUiThread(() -> onRenameFinished(result, files));
            }
            // Asked after the result is posted, so the list refresh that the scan ends in comes
            // after the callback has updated the index.
            if (notifyFile != null) {
                MediaScanner.scanFile(okView.getContext(), notifyFile);
            }
        }
    }

    private void onRenameFinished(boolean rename, ArrayList<File> files) {
        KeyboardUtils.hideKeyboard(nameInput);
        if (rename && callback != null){
            callback.onResultCallback(files);
        }
        // This allows state loss because it runs from a posted task that may arrive after the host
        // has saved its state.
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        nameInput.postDelayed(this::showKeyboard, 300);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString(KEY_FILE, file.getAbsolutePath());
        }
    }

    private void showKeyboard(){
        // show softInput
        KeyboardUtils.showKeyboardDelayed(nameInput);
    }

    public RenameFileDialog setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Must run before the dialog is created, since initViews fills the field from originalName; it
     * returns this so it chains with setCallback.
     */
    public RenameFileDialog setFile(@NonNull File file) {
        this.file = file;
        this.originalName = FileUtils2.getFileNameWithoutExtension(file);
        this.extension = FileUtils2.getFileExtension(file);
        return this;
    }
}
