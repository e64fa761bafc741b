/*
 * Asks whether to extract the zip file named in the "path" and "name" extras. On OK it extracts on
 * a TaskExecutor thread into a folder beside the file, named like the file without its extension.
 * Completion comes back as message 20 through the inherited handler to onMessage. onMessage closes
 * the progress dialog, shows a toast, posts a "UZIP_REFRESH" event on success and returns "0" or
 * "-1" as the "result" extra. onCreate also records the path through AppPrefs.recordRecentStartUp
 * before the user chooses anything.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.ZipUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;

public class DialogUnzipFileActivity extends BaseActivity implements View.OnClickListener,MessageListener {

	LinearLayout scrollLayout;
	private LinearLayout contentLayout;
	private TextView titleView;
	private LinearLayout listLayout;
	private TextView contentView;
	private TextView cancelButton;
	private TextView okButton;
	String filePath;
	String fileName;
	String outputPath;
	boolean unzipSucceeded;
	boolean fromDocument;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(android.os.Build.VERSION.SDK_INT != 26){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setFinishOnTouchOutside(true);
		this.setContentView(R.layout.dialog_unzip);
		handler.setCallback(this);
		fromDocument =getIntent().getBooleanExtra("fromDocument",false);
		fileName = getIntent().getStringExtra("name");
		filePath = getIntent().getStringExtra("path");
		AppPrefs.recordRecentStartUp(filePath);
		scrollLayout=(LinearLayout) findViewById(R.id.ll_dialogunzip_scroll);
		contentLayout = (LinearLayout) findViewById(R.id.ll_dialog_upzip);
		titleView = (TextView) findViewById(android.support.v4.R.id.title);
		listLayout = (LinearLayout) findViewById(R.id.ll_dialogunzip_scroll);
		contentView = (TextView) findViewById(R.id.tv_dialogunzip_content_1);
		cancelButton = (TextView) findViewById(R.id.tv_dialogunzip_cancle);
		cancelButton.setOnClickListener(this);
		okButton = (TextView) findViewById(R.id.tv_dialogunzip_ok);
		okButton.setOnClickListener(this);

		titleView.setText(getResources().getString(R.string.fileManager_other_unzip));
		// Shows the name without its last extension, so "docs.zip" is shown as "docs".
		String contentString = String.format(getResources().getString(R.string.fileManager_unzip_find), fileName.substring(0,fileName.lastIndexOf(".")));
		contentView.setText(contentString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialogunzip_cancle:
			DialogUnzipFileActivity.this.finish();
			break;
		case R.id.tv_dialogunzip_ok:
			// A file that no longer exists gets a toast and closes the dialog without setting a
			// result.
			if(!new File(filePath).exists()){
				ToastUtils.showToast(this, R.string.Resources_Not_Exists);
				DialogUnzipFileActivity.this.finish();
				break;
			}
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.fileManager_other_unzip), getResources().getString(R.string.processing));
			// A non-cancelable dialog keeps the user from leaving while the worker thread writes
			// files.
			progressDialog.setCancelable(false);
			TaskExecutor.getInstance().execute(() -> {
				unzipFile();
			});
			break;

		default:
			break;
		}
	}
	
	private void unzipFile() {
		// For example, "/sdcard/a/docs.zip" is extracted into "/sdcard/a/docs".
		outputPath=filePath.substring(0, filePath.lastIndexOf("."));
		outputPath=filePath.substring(0, filePath.lastIndexOf("."));
		
		// Runs off the main thread. The outcome is stored in a field and read in onMessage after
		// message 20.
		unzipSucceeded=ZipUtils.unzipFile(this, filePath, outputPath);
		handler.sendEmptyMessage(20);
	}
	
	@Override
	public void onMessage(Message message) {
		if (message.what==20) {
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			Intent intent=new Intent();
			if(unzipSucceeded){
				intent.putExtra("result", "0");
				// The "UZIP_REFRESH" event is posted with true only on success; a failure posts no
				// event.
				EventBusHelper.getInstance().post(new MessageEvent<>("UZIP_REFRESH",true));
				ToastUtils.showToast(this, R.string.fileManager_unzip_success);
			} else {
				intent.putExtra("result", "-1");
				ToastUtils.showToast(this, R.string.fileManager_unzip_failed);
			}
			// RESULT_OK is set in both cases, so callers tell success from the "result" extra.
			setResult(Activity.RESULT_OK, intent);

			DialogUnzipFileActivity.this.finish();
		}
	}

}
