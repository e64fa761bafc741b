/*
 * Asks for a new name for the file given in the "name" extra, editing only the part before the
 * last dot. It returns the new name, with the original extension put back, as the "result" extra.
 * A text watcher keeps OK disabled and grey until the text is non-empty and changed. onResume
 * posts message 10 on the inherited handler, and onMessage turns that message into a delayed
 * keyboard show.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.utils.KeyboardUtils;
import com.briribex.pdfreader.utils.SimpleTextWatcher;
import com.briribex.pdfreader.utils.file.FileUtils;

public class DialogRenameActivity extends BaseActivity implements View.OnClickListener,MessageListener {
	
	private EditText nameInput;
	private TextView cancelButton;
	private TextView okButton;
	private String newName;
	private String originalName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(android.os.Build.VERSION.SDK_INT != 26){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setFinishOnTouchOutside(true);
		this.setContentView(R.layout.dialog_rename);
		handler.setCallback(this);
		initViews();
	}

	private void initViews() {
		nameInput=(EditText) findViewById(R.id.et_DialogRename_name);
		cancelButton=(TextView) findViewById(R.id.tv_DialogRename_cancle);
		okButton=(TextView) findViewById(R.id.tv_DialogRename_ok);
		// OK starts disabled because the prefilled text equals the original base name.
		okButton.setEnabled(false);
		okButton.setTextColor(0xffaaaaaa);
		// newName keeps the raw extra. originalName becomes "" when the extra is missing, so the
		// lastIndexOf calls below never run on null.
		originalName=newName=getIntent().getStringExtra("name");
		if(originalName==null){
			originalName="";
		}
		// For example, "report.v2.pdf" shows "report.v2", and a name with no dot is shown whole.
		if(originalName.lastIndexOf(".")!=-1){
			nameInput.setText(""+originalName.substring(0,originalName.lastIndexOf(".")));
		} else {
			nameInput.setText(originalName);
		}
		nameInput.selectAll();
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		nameInput.addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				newName=s.toString();
				// OK is enabled only for non-empty text that differs from the shown part of originalName.
				String baseName=originalName.lastIndexOf(".")!=-1?originalName.substring(0,originalName.lastIndexOf(".")):originalName;
				if(baseName.equals(newName)||newName.length()<=0){
					okButton.setEnabled(false);
					okButton.setTextColor(0xffaaaaaa);
				} else {
					okButton.setEnabled(true);
					okButton.setTextColor(0xff222222);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_DialogRename_cancle:
			KeyboardUtils.hideKeyboard(nameInput);
			this.finish();
			break;
		case R.id.tv_DialogRename_ok:
			// The check always appends ".pdf", whatever the original extension is. A name that
			// fails the check leaves the dialog open with nothing returned.
			if(FileUtils.isValidFileName(newName+".pdf", this)){
				KeyboardUtils.hideKeyboard(nameInput);
				if(originalName.lastIndexOf(".")!=-1){
					// The suffix includes the dot, so "report.pdf" edited to "summary" returns
					// "summary.pdf".
					String suffix= originalName.substring(originalName.lastIndexOf("."));
					newName+=suffix;
				}
				Intent intent=new Intent();
				intent.putExtra("result", newName);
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
		handler.sendEmptyMessageDelayed(10, 100);
	}

	@Override
	protected void onPause() {
		KeyboardUtils.hideKeyboard(nameInput);
		super.onPause();

	}

	@Override
	public void onMessage(Message message) {
		switch(message.what) {
			
		case 10:
			KeyboardUtils.showKeyboardDelayed(nameInput);
			break;

		default:
			break;
		}
		
	}
}
