/*
 * Confirms deletion of the paths passed in the "files" extra. It first counts the files and total
 * bytes under those paths on a worker thread and shows the totals. On OK it deletes them on
 * another thread and returns "0" or "-1" as the "result" extra. A main-thread handler drives the
 * stages: message 10 starts the scan, 11 swaps the progress view for the summary, and 20 closes
 * the progress dialog and finishes. The volatile cancelled flag is shared by the scan thread,
 * onBackPressed and onDestroy, so the recursive walk stops early when the dialog closes.
 */
package com.briribex.pdfreader.screen.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.model.FileProgressItem;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.io.File;
import java.util.List;

public class DialogDeleteFileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Number of paths chosen by the caller. When it is 1 it selects between the folder and the
	 * file wording; scannedFileCount instead counts every file found under the paths.
	 */
	private int selectedFileCount = 0;
	private List<String> filePaths;
	private LinearLayout contentLayout;
	private LinearLayout progressLayout;
	private TextView content1View;
	private TextView content2View;
	private TextView cancelButton;
	private TextView okButton;
	private boolean deleteSucceeded;
	private ProgressDialog progressDialog;
	private Handler uiHandler;
	/**
	 * Checked by the scan thread before each path and at each recursion step. It is set true on
	 * back, on destroy, or when the scan completes.
	 */
	private volatile boolean cancelled = false;
	private volatile boolean scanFinished = false;
	private long totalSize = 0;
	private int scannedFileCount = 0;
	LinearLayout scrollLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is forced on every API level except 26.
		if(android.os.Build.VERSION.SDK_INT != 26){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setFinishOnTouchOutside(true);
		this.setContentView(R.layout.dialog_delete);
		initHandler();
		initViews();
		clearFragments();
		// Sent at once, so the progress view and the scan start right after the layout is set.
		uiHandler.sendEmptyMessage(10);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					progressLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					scanFilesInBackground();
					break;
				case 11:
					updateContentText();
					progressLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					break;
				case 20:
					if(progressDialog!=null&&progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Intent intent = new Intent();
					// Both outcomes use RESULT_OK; callers tell success from the extra, which is
					// "0" when the delete call returned true and "-1" otherwise.
					if (deleteSucceeded) {
						intent.putExtra("result", "0");
					} else {
						intent.putExtra("result", "-1");
					}
					setResult(Activity.RESULT_OK, intent);
					DialogDeleteFileActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initViews()  {
		contentLayout = (LinearLayout) findViewById(R.id.ll_dialogDelete_);
		progressLayout = (LinearLayout) findViewById(R.id.ll_dialogDelete_pb);
		content1View = (TextView) findViewById(R.id.tv_dialogDelete_content_1);
		content2View = (TextView) findViewById(R.id.tv_dialogDelete_content_2);
		cancelButton = (TextView) findViewById(R.id.tv_dialogDelete_cancle);
		okButton = (TextView) findViewById(R.id.tv_dialogDelete_ok);
		scrollLayout=(LinearLayout) findViewById(R.id.ll_dialogDelete_scroll);
		filePaths = getIntent().getStringArrayListExtra("files");
		if(filePaths != null) {
			selectedFileCount = filePaths.size();
		}
	}

	private void clearFragments() {	
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
	private void scanFilesInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With a null or empty list no message 11 is sent, so the progress view stays up
				// until the user closes the dialog.
				if(filePaths !=null && filePaths.size() > 0) {
					for (String filePath : filePaths) {
						if (cancelled) {
							break;
						}
						File file = new File(filePath);
						countFiles(file);
					}
					// A cancelled scan posts nothing, so the summary is never shown with partial
					// totals.
					if(!cancelled) {
						// counting is done; stop any further scan
						cancelled = true;
						scanFinished = true;
						uiHandler.sendEmptyMessage(11);
					}
				}
			}
		}).start();
	}
	
	private void updateContentText() {
		// With no paths the summary views keep their layout text.
		if(filePaths == null || filePaths.size() == 0) return;
		File file = new File(filePaths.get(0));
		String allFileName = "";
		for (String filePath : filePaths) {
			File f = new File(filePath);
			String name = f.getName();
			allFileName = allFileName + "\n" +name ;
		}
		int maxTextListHeight = getResources().getDimensionPixelSize(R.dimen.qb_px_120);
		// With more than three paths the scroll area's height is fixed to the qb_px_120 dimension;
		// with three or fewer the layout's own height stays.
		if(filePaths.size()>3){
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
			params.height=maxTextListHeight;
		}
		String contentString1 = null;
		// Only a single selected path that is a directory gets the first wording. A single file,
		// or any multi-selection, gets the second.
		if (selectedFileCount == 1) {
			if (file.isDirectory()) {
				contentString1 = getResources().getString(R.string.fileManager_delete_content_1);
			} else {
				contentString1 = getResources().getString(R.string.fileManager_delete_content_2);
			}
		} else {
			contentString1 = getResources().getString(R.string.fileManager_delete_content_2);
		}
		// Joins a label, the scanned file count, a second label and the total formatted by
		// SizeConverter.convertBytes. For example, three files of 1000 bytes each give a count of
		// 3 and pass 3000 bytes to the converter.
		String contentString2 = getResources().getString(R.string.fileManager_delete_content_4) + " " + scannedFileCount + " " + getResources().getString(R.string.fileManager_delete_content_5) + SizeConverter.convertBytes(totalSize, false);

		content1View.setText(contentString1);
		// When FileProgressItem.displayMode is 5, the count and size line is hidden, and OK uses
		// removeCachedFiles instead of deleteFiles.
		if(FileProgressItem.displayMode == 5) {
			content2View.setVisibility(View.GONE);
		} else {
			content2View.setText(contentString2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialogDelete_cancle:
			this.finish();
			break;
		case R.id.tv_dialogDelete_ok:
			// Shows a non-cancelable progress dialog, then deletes on a new thread. The worker
			// posts message 20, so the result is handled back on the main thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String titleString=getResources().getString(R.string.fileManager_delete);
					String messageString=getResources().getString(R.string.processing);
					progressDialog=ProgressDialog.show(DialogDeleteFileActivity.this, titleString, messageString);
					progressDialog.setCancelable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(FileProgressItem.displayMode == 5) {
								deleteSucceeded = FileUtils.removeCachedFiles(DialogDeleteFileActivity.this, filePaths);
							} else {
								deleteSucceeded = FileUtils.deleteFiles(DialogDeleteFileActivity.this, filePaths);
							}
							uiHandler.sendEmptyMessage(20);
						}
					}).start();
				}
			});
			break;

		default:
			break;
		}
	}
	
	/**
	 * Walks the tree recursively. Each regular file adds one to scannedFileCount and its length to
	 * totalSize, and anything else is treated as a folder whose children are walked. listFiles
	 * returns null for non-directories or on an I/O error, and that case is skipped. This runs on
	 * the scan thread, and the counters are read on the main thread after message 11.
	 */
	public void countFiles(File item) {
		if (cancelled) {
			return;
		}
		
		if (item.isFile()) {
			scannedFileCount++;
			totalSize = totalSize + item.length();
		} else {
			File[] subFiles = item.listFiles();
			if(subFiles != null) {
				for (File subFile : subFiles) {
					countFiles(subFile);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only an unfinished scan needs stopping; after completion the flag is already set.
		if (!scanFinished) {
			cancelled = true;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stop a count that is still walking when the dialog closes by any route.
		cancelled = true;
		super.onDestroy();
	}
	
}
