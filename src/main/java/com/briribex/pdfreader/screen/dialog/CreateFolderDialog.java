/*
 * Builds a non-cancelable alert dialog with a text field under a create-folder title and a cancel
 * button that only dismisses; the caller adds any positive action itself and reads the entry
 * through getInputText.
 */
package com.briribex.pdfreader.screen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;

public class CreateFolderDialog extends AlertDialog.Builder {
	private View contentView;

	public EditText inputField;

	public CreateFolderDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_create_folder, null);
		initViews();
	}

	private void initViews() {
		this.setTitle(MyApplication.getAppContext().getString(R.string.fileManager_createFolder));
		this.setView(contentView);
		inputField = (EditText) contentView.findViewById(R.id.dialog_input_filename);
		this.setNegativeButton(MyApplication.getAppContext().getString(R.string.createfolder_dialog_cancel), CreateFolderDialog::dismissDialog);
		this.setCancelable(false);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	public String getInputText() {
		// Trimmed, so an entry of only spaces comes back empty.
		return inputField.getText().toString().trim();
	}

	public void setInputText(String str) {
		inputField.setText(str);
		// Selecting the whole preset text lets the first keystroke replace it.
		inputField.selectAll();
	}
}
