/*
 * Asks the user to confirm zipping the paths in the "files" extra, then builds the archive named
 * by the "zipName" extra. onCreate binds views and posts message 10 to the main-thread handler,
 * which starts a background walk that sums the file count and byte size of every path. When the
 * walk ends uncancelled it posts 11, and the handler fills in the confirmation text. Pressing OK
 * zips on TaskExecutor and posts 20, which sets the result, publishes a PDF_COMPRESS_RESULT event
 * and finishes. The volatile cancelled flag is shared by the walk, the back button and onDestroy.
 */
package com.briribex.pdfreader.screen.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import com.briribex.pdfreader.utils.ZipUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.io.File;
import java.util.List;

public class DialogZipFileActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout progressLayout,contentLayout;
	private TextView contentTextOne,contentTextTwo,cancelButton,okButton,titleText;
	private Handler resultHandler;
	private List<String> filePaths;
	private int pathCount = 0;
	/**
	 * cancelled stops the walk; finished records that the walk completed, so a later back press
	 * leaves cancelled alone; zipSuccess is written on the executor thread and read by the
	 * handler.
	 */
	private volatile boolean cancelled = false, finished = false,zipSuccess;
	private long totalSize = 0;
	private int fileCount = 0;
 	private Thread scanThread;
 	private ProgressDialog progressDialog;
    LinearLayout scrollLayout;
    String zipName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every release except API 26.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		this.setFinishOnTouchOutside(true);
		setContentView(R.layout.dialog_zipfile);
        zipName = getIntent().getStringExtra("zipName");
		initHandler();
		bindViews();
		clearFragments();
		// The scan starts through the handler only after the views and file list are bound,
		// because startScan and its result display use both.
		resultHandler.sendEmptyMessage(10);
	}
	
    @SuppressLint("HandlerLeak")
	private void initHandler() {
        resultHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
                switch (msg.what) {
				// 开始统计文件
				case 10:
					progressLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					startScan();
					break;
				// 统计完成，显示确认内容
				case 11:
					showConfirm();
					progressLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					break;
				// 压缩完成
	            case 20:
	            	if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
	            	Intent intent = new Intent();
	            	// The extra is "0" on success and "-1" on failure; the result code is
	            	// RESULT_OK either way, so callers must read the extra.
	            	if (zipSuccess) {
	            		intent.putExtra("result", "0");
	            	}else {
	            		intent.putExtra("result", "-1");
	            	}
			        setResult(Activity.RESULT_OK, intent);
	            	// 发送Eventbus
	        		EventBusHelper.getInstance().post(new MessageEvent<>("PDF_COMPRESS_RESULT",zipSuccess));
					finish();
					break;
                }
            }
        };
    }
	
	private void bindViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_dialogzip);
		progressLayout = (LinearLayout) findViewById(R.id.ll_dialogzip_pb);
		contentTextOne = (TextView) findViewById(R.id.tv_dialogzip_content_1);
		contentTextTwo = (TextView) findViewById(R.id.tv_dialogzip_content_2);
		titleText = (TextView) findViewById(android.support.v4.R.id.title);
		cancelButton = (TextView) findViewById(R.id.tv_dialogzip_cancle);
		okButton = (TextView) findViewById(R.id.tv_dialogzip_ok);
		scrollLayout = (LinearLayout) findViewById(R.id.ll_dialogzip_scroll);
		// The "files" extra must be present, because a missing list fails on size() here.
		filePaths = this.getIntent().getStringArrayListExtra("files");
		pathCount = filePaths.size();
		titleText.setText(R.string.zip_tips);
	}
	
	private void clearFragments() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
    private void startScan() {
        scanThread = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < pathCount && !cancelled; i++) {
                	com.orhanobut.logger.Logger.t(getClass().getSimpleName()).e("name:"+filePaths.get(i));
                	countFiles(new File(filePaths.get(i)));
                }
                // Reached only if no cancel arrived during the walk; setting cancelled here also
                // makes any later countFiles call return at once, and message 11 hands the display
                // back to the main thread.
                if (!cancelled) {
                	cancelled = true;
        			finished = true;
        			resultHandler.sendEmptyMessage(11);
                }
            }
        });
        scanThread.start();
    }

	private void showConfirm(){
            if (filePaths == null || filePaths.size()==0 ) {
                return;
            }
            File file = new File(filePaths.get(0));
            String title = "";
            // One path shows just its name plus " ?"; several paths each go on their own line, so
            // a.pdf and b.pdf give "\na.pdf\nb.pdf ?".
            if(pathCount == 1){
                if(file.isDirectory()){
                    title = file.getName() + " ?";
                }else {
                    title = file.getName() + " ?";
                }
            }else {
				for (String string : filePaths) {
					File file1 = new File(string);
					title = title + "\n" + file1.getName();
				}
				title = title + " ?";
            }
			int l = getResources().getDimensionPixelSize(R.dimen.qb_px_120);
			com.orhanobut.logger.Logger.t(getClass().getSimpleName()).e("删除高度"+scrollLayout.getHeight());
			// 文件较多时限制列表高度
			if (filePaths.size()>5) {
				LinearLayout.LayoutParams l_params = (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
				l_params.height = l;
			}
            String content4 = getResources().getString(R.string.fileManager_delete_content_4);
            String content5 = getResources().getString(R.string.fileManager_delete_content_5);
            // For 3 files the text is content4, a space, 3, a space, then content5 joined directly
            // to the size from SizeConverter.
            String content = content4+" "+fileCount+" "+content5+SizeConverter.convertBytes(totalSize, false);
            contentTextOne.setText(title);
            // Display mode 5 hides the count and size line entirely.
            if (FileProgressItem.displayMode==5) {
            	contentTextTwo.setVisibility(View.GONE);
			}else {
				contentTextTwo.setText(content);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialogzip_cancle:
			this.finish();
			break;
		case R.id.tv_dialogzip_ok:
            // The progress dialog cannot be cancelled, so it stays up until message 20 dismisses
            // it after zipping ends off the main thread.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.fileManager_other_zip),
                    getResources().getString(R.string.processing));
            progressDialog.setCancelable(false);
            TaskExecutor.getInstance().execute(() -> {

                compressFiles();

            });
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Runs on the TaskExecutor thread; zipSuccess is set before message 20 is sent, so the handler
	 * reads the final result.
	 */
	private void compressFiles(){
		//执行压缩
		zipSuccess = ZipUtils.zipFiles(zipName, "/", filePaths);
		//压缩完成，发送通知
		resultHandler.sendEmptyMessage(20);
	}

	/**
	 * A regular file adds one to fileCount and its length to totalSize; anything else is listed
	 * and recursed into, and a null listing, as for a missing path, adds nothing. The cancelled
	 * check on each call lets a back press stop the walk partway.
	 */
	public void countFiles(File file){
		if (cancelled)
			return;
		if (file.isFile()) {
			fileCount++;
			totalSize += file.length();
		} else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					countFiles(child);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Only a walk still in progress is flagged; the activity closes either way.
		if (!finished)
			cancelled = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stop a scan that is still walking when the dialog closes by any route.
		cancelled = true;
		super.onDestroy();
	}
}
