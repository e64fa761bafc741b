/*
 * Shows a dialog-style screen that asks for a bookmark name and returns the typed text to the
 * caller as the "result" extra with RESULT_OK. onCreate builds the keyboard handler, binds the
 * views and prefills the name, then attaches the button listeners. onResume posts a delayed
 * message that raises the keyboard, while onPause and both buttons hide it.
 */
package com.briribex.pdfreader.screen.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.ToastUtils;

public class DialogAddBookmarkActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText nameInput;
	private TextView cancelView;
	private TextView okView;
	private String defaultName;
	private int pageNumber;
	private String inputName;
	private Handler keyboardHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFinishOnTouchOutside(true);
		this.setContentView(R.layout.dialog_add_bookmark);
		initHandler();
		initViews();
		clearFragments();
	}

@SuppressLint("HandlerLeak")
private void initHandler() {
	// Message 10 is the only one acted on. It is posted 100 ms after each onResume, so the
	// keyboard is requested once the window is showing.
	keyboardHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 10:
				KeyboardUtils.showKeyboardDelayed(nameInput);
				break;

			default:
				break;
			}
		}
		
		
	};
}

	private void initViews() {
		nameInput=(EditText) findViewById(R.id.et_DialogAddBookmark_name);
		cancelView=(TextView) findViewById(R.id.tv_DialogAddBookmark_cancle);
		okView=(TextView) findViewById(R.id.tv_DialogAddBookmark_ok);
		// Defaults to page 1 when the caller sends no "page" extra. For page 12 the field shows
		// the page label followed by " 12".
		pageNumber=getIntent().getIntExtra("page", 1);
		defaultName=getResources().getString(R.string.dialogAddBookmark_page)+" "+pageNumber;
		nameInput.setText(""+defaultName);
		// Selecting the whole prefilled name lets the first keystroke replace it.
		nameInput.selectAll();
	}
	
	private void clearFragments() {
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_DialogAddBookmark_cancle:
			KeyboardUtils.hideKeyboard(nameInput);
			this.finish();
			break;
		case R.id.tv_DialogAddBookmark_ok:
			inputName=nameInput.getText().toString();
			// An empty name shows a toast and keeps the dialog open. Whitespace-only text passes
			// this check and is returned as typed.
			if(inputName.length()<1){
				ToastUtils.showToast(this, R.string.dialogAddBookmark_tishi);
			} else {
				KeyboardUtils.hideKeyboard(nameInput);
				Intent intent=new Intent();
				intent.putExtra("result", inputName);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats on every resume, so the keyboard comes back after the dialog returns from the
		// background.
		keyboardHandler.sendEmptyMessageDelayed(10, 100);
	}

	@Override
	protected void onPause() {
		KeyboardUtils.hideKeyboard(nameInput);
		super.onPause();
	}

}
