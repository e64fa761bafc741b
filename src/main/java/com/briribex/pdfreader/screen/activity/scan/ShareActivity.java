/*
 * Exports the scan project held in MyApplication.scanProject to a PDF or JPEG and then saves it,
 * opens it or hands it to a share intent. The "isList" and "index" intent extras decide which
 * pages go out: a "Single" export takes only the page at index, and any other export takes the
 * selected pages in list mode or every page otherwise. Saving runs on TaskExecutor and returns to
 * the UI through handler, where message 145 closes the dialog before onSaveResult runs. Both share
 * paths build the file with RxJava on a new thread and share it on the main thread. The static
 * flag scanProject.isOpenPdf carries the "save and open" choice from onClick to onSaveResult.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

/**
 * Scan share activity
 */

public class ShareActivity extends BaseActivity implements View.OnClickListener, MessageListener {


    private TextView titleView;
    private LinearLayout saveLayout;
    private LinearLayout saveAndOpenLayout;
    private LinearLayout sharePdfLayout;
    private LinearLayout shareImageLayout;

    /**
     * Starts as "<project name>.pdf" in the app directory; saveProject replaces it with the file
     * the export reports, and onSaveResult opens that file.
     */
    private File pdfFile;
    /**
     * Set from the "isList" extra; when true, multi-page exports keep only selected items and the
     * title uses share_title_1.
     */
    private boolean isList;
    /**
     * Page position used for "Single" exports and by shareImage; it defaults to 0 when the extra
     * is absent.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait on every release except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.share);

        // Without this callback, message 145 would never reach onMessage and the loading dialog
        // would stay open.
        handler.setCallback(this);
        titleView = (TextView) findViewById(R.id.tv_share_title);
        saveLayout = (LinearLayout) findViewById(R.id.ll_share_save);
        saveAndOpenLayout = (LinearLayout) findViewById(R.id.ll_share_save_and_open);
        sharePdfLayout = (LinearLayout) findViewById(R.id.ll_share_sharePdf);
        shareImageLayout = (LinearLayout) findViewById(R.id.ll_share_shareImage);
        // Reads scanProject.name, so MyApplication.scanProject must be set before this activity
        // starts.
        pdfFile = new File(StoragePaths.getAppDirectory(), MyApplication.scanProject.name + ".pdf");

        isList = getIntent().getBooleanExtra("isList", false);
        index = getIntent().getIntExtra("index", 0);
        if (isList) {
            titleView.setText("" + getString(R.string.share_title_1));
        } else {
            titleView.setText("" + getString(R.string.scan_export));
        }
        saveLayout.setOnClickListener(this);
        saveAndOpenLayout.setOnClickListener(this);
        sharePdfLayout.setOnClickListener(this);
        shareImageLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_save:
                startSave();
                break;
            case R.id.ll_share_save_and_open:
                // onSaveResult reads this flag to open the PDF and resets it to 0 on both
                // outcomes.
                MyApplication.scanProject.isOpenPdf = 1;
                startSave();
                break;
            case R.id.ll_share_sharePdf:
                sharePdf();
                break;
            case R.id.ll_share_shareImage:
                shareImage();
                break;

            // Clicks from any other view finish the activity with RESULT_OK.
            default:
                finishWithOk();
                break;
        }
    }

    /**
     * In list mode this builds a new list of items with isSelected set, so it is empty when
     * nothing is selected. Otherwise it returns the project's own list object.
     */
    public List<ScanProjectItemInfo> getSelectedItems() {
        List<ScanProjectItemInfo> items = null;
        if (isList) {
            items = new ArrayList<>();
            int size = MyApplication.scanProject.list.size();
            for (int i = 0; i < size; i++) {
                ScanProjectItemInfo item = MyApplication.scanProject.list.get(i);
                if (item.isSelected) {// 获取所选择的
                    items.add(item);
                }
            }
        } else {
            items = MyApplication.scanProject.list;
        }
        return items;
    }

    /**
     * The dialog is shown on the main thread before saveProject moves to the executor thread.
     */
    private void startSave() {
        showLoadingDialog(R.string.processing);
        TaskExecutor.getInstance().execute(() -> {
            ShareActivity.this.saveProject();
        });
    }

    /**
     * Runs on the executor thread and hands UI work back through handler. Any exception is
     * printed and then reported as a failed save through message 145 and the result callback.
     */
    private void saveProject() {

        try {
            // Only export and pageSize are copied from the current project; the page list is
            // filled fresh below.
            ScanProjectInfo saveInfo = new ScanProjectInfo(true);
            saveInfo.export = MyApplication.scanProject.export;
            saveInfo.pageSize = MyApplication.scanProject.pageSize;
            // A null export throws here and ends in the catch block as a failed save. Example:
            // with "Single" and index 2, only the third page is exported.
            if (saveInfo.export.equals("Single")) {
                saveInfo.list.add(MyApplication.scanProject.list.get(index));
            } else {
                saveInfo.list.addAll(getSelectedItems());
            }

            Bundle bundle = ImageTool.exportPdf(saveInfo, pdfFile);
            // A null bundle also throws here and goes to the failure path.
            boolean isSuccess = bundle.getBoolean("isSuccess");
            pdfFile = (File) bundle.get("file");
            // 145 asks onMessage to close the progress dialog
            handler.sendEmptyMessage(145);
            // Posted rather than called directly because onSaveResult touches views; it is queued
            // after message 145, so the dialog is dismissed first.
            handler.post(() -> {
                onSaveResult(isSuccess);
            });

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(145);
            handler.post(() -> {
                onSaveResult(false);
            });
        }
    }

    /**
     * Both outcomes end in finishWithOk, so the activity always finishes with RESULT_OK.
     */
    private void onSaveResult(boolean isSuccess) {
        if (isSuccess) {
            ToastUtils.show(this, R.string.scan_to_pdf_success);
            // The PDF is opened only when the save-and-open button set the flag.
            if (MyApplication.scanProject.isOpenPdf == 1) {
                AppUtils2.openFile(this, pdfFile);
                MyApplication.scanProject.isOpenPdf = 0;
            }
        } else {
            ToastUtils.show(this, R.string.scan_topdf_faild);
            MyApplication.scanProject.isOpenPdf = 0;
        }
        finishWithOk();
    }

    private void finishWithOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithOk();
    }

    /**
     * Clears the cache directory, exports the chosen pages to PDF and shares the result. If the
     * export fails, nothing is emitted, only onComplete runs, and the activity closes without
     * sharing.
     */
    private void sharePdf() {
        Observable.<File>create(
                emitter -> {
                    if (!emitter.isDisposed()) {
                        ScanProjectInfo saveInfo = new ScanProjectInfo(true);
                        // Emptying the cache first removes copies left from earlier shares before
                        // a new one may be placed there.
                        FileUtils.deleteFileWithChildren(new File(StoragePaths.getCacheDirectory(ShareActivity.this)), true);

                        saveInfo.export = MyApplication.scanProject.export;
                        saveInfo.pageSize = MyApplication.scanProject.pageSize;
                        if (saveInfo.export.equals("Single")) {
                            saveInfo.list.add(MyApplication.scanProject.list.get(index));
                        } else {
                            saveInfo.list.addAll(getSelectedItems());
                        }
                        Bundle bundle = ImageTool.exportPdf(saveInfo, pdfFile);
                        if (bundle != null) {
                            if (bundle.getBoolean("isSuccess")) {
                                emitter.onNext(((File) bundle.get("file")));
                            }
                        }
                    }
                    // Reached even when the emitter was already disposed or the export failed, so
                    // the stream always completes.
                    emitter.onComplete();
                }
        )
                .filter(pdf -> pdf != null && pdf.exists())// There must be a PDF file
                .map(pdf -> {// transform File
                    String filePath = pdf.getAbsolutePath();
                    // A file outside the external storage root, the cache directory and the files
                    // directory is copied into the cache directory, and that copy is shared
                    // instead.
                    if (!filePath.startsWith(StoragePaths.getExternalStorageRoot()) && !filePath.startsWith(StoragePaths.getCacheDirectory(getApplicationContext())) && !filePath.startsWith(StoragePaths.getFilesDirectory(getApplicationContext(), null))) {
                        pdf = FileUtils.copyFileToFolder(pdf, new File(StoragePaths.getCacheDirectory(getApplicationContext())));
                    }
                    return pdf;
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> showLoadingDialog(R.string.processing))
                .subscribe(new GuardedSubscriber<File>() {
                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        dismissDialog();
                    }

                    @Override
                    public void onItem(File file) {
                        super.onItem(file);
                        String title = getString(R.string.share_export_pdf_to);
                        AppUtils2.shareFile(ShareActivity.this, title, "application/pdf", file);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs after onItem has launched the share intent, or alone when no file
                        // was produced.
                        ShareActivity.this.finish();
                    }
                });
    }

    /**
     * Loads the thumbnail of the page at index, rotates it by the item's degree and writes it as a
     * JPEG at quality 80 to a temp file named by the current millisecond time. The file is then
     * shared. A null or empty list emits nothing and only finishes the activity; this path shows
     * no loading dialog.
     */
    private void shareImage() {
        // export images
        Observable.create(new ObservableOnSubscribe<File>() {
                            @Override
                            public void subscribe(ObservableEmitter<File> e) throws Exception {
                                if (!e.isDisposed() && MyApplication.scanProject.list != null && !MyApplication.scanProject.list.isEmpty()) {
                                    File file = new File(AppDirectories.getTempProjectsDir(), System.currentTimeMillis() + ".jpg");
                                    Bitmap bitmap;
                                    BitmapCache2 bitmapCache2 = BitmapCache2.getInstance();
                                    ScanProjectItemInfo project = MyApplication.scanProject.list.get(index);
                                    bitmap = bitmapCache2.loadThumbnail(project, 1);
                                    bitmap = ImageTool.rotateBitmap(bitmap, project.degree);
                                    // The stream is closed in the finally block even when compress
                                    // throws.
                                    FileOutputStream out = new FileOutputStream(file);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                    } finally {
                                        out.close();
                                    }
                                    if (file.exists()) {
                                        String filePath = file.getAbsolutePath();
                                        // The same rule as in sharePdf: files outside the three
                                        // roots are copied into the cache directory before
                                        // sharing.
                                        if (!filePath.startsWith(StoragePaths.getExternalStorageRoot()) && !filePath.startsWith(StoragePaths.getCacheDirectory(getApplicationContext())) && !filePath.startsWith(StoragePaths.getFilesDirectory(getApplicationContext(), null))) {
                                            e.onNext(FileUtils.copyFileToFolder(file, new File(StoragePaths.getCacheDirectory(getApplicationContext()))));
                                        } else {
                                            e.onNext(file);
                                        }
                                    }
                                }
                                // Reached on every path, so onComplete always finishes the
                                // activity.
                                e.onComplete();
                            }
                        })
                .subscribeOn(Schedulers.newThread())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GuardedSubscriber<File>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        ShareActivity.this.finish();
                    }

                    @Override
                    public void onItem(File file) {
                        super.onItem(file);
                        String title = getString(R.string.share_jpeg);
                        AppUtils2.shareFile(ShareActivity.this, title, "image/jpg", file);
                    }
                });
    }

    /**
     * Receives messages because onCreate registered this activity as the handler callback.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // 145 is sent only by saveProject after the export returns or fails.
            case 145:
                dismissDialog();
                break;
        }
    }
}
