package com.briribex.pdfreader.screen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.main.browser.FileBrowser;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ZipUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipFromOutActivity extends BaseActivity {
    private File zipFile = null;
    /**
     * Free bytes reported by AppUtils2.getAvailableStorage when the activity is created;
     * unzipFromUri requires more than three times the first entry's size.
     */
    private long availableSpace = 0;
    /**
     * Running total of entry sizes, but only the first entry's size is ever added.
     * ZipEntry.getSize gives -1 when the stream header lacks the size, so that check then passes.
     */
    private long extractedSize = 0;
    /**
     * Dismissed when message 20 arrives or when the activity is destroyed.
     */
    private Dialog progressDialog = null;
    private TextView progressText;
    /**
     * Shared by the completion and no-space dialogs; each one rebuilds it before showing.
     */
    private AlertDialog.Builder dialogBuilder;
    // Set by the worker when the archive could not be read or written out; message 20 reads it.
    private volatile boolean unzipFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_up_zip_from_out);
        availableSpace = AppUtils2.getAvailableStorage();//计算手机可用存储空间
        // The worker starts before the progress dialog exists. Its result reaches the UI only
        // through handler2 on the main looper, which runs after onCreate returns, so the dialog is
        // in place to be dismissed.
        handleIntent();
        showProgressDialog();
    }


    private void showProgressDialog() {
        LinearLayout typeSelect = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.move_file_progressbar, null);
        progressDialog = new AlertDialog.Builder(this).create();
        // show() comes before replacing the window content because AlertDialog installs its own
        // layout when first shown, which would otherwise replace the inflated progress view.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setContentView(typeSelect);
        progressText = (TextView) typeSelect.findViewById(R.id.tv_progress_content);
        progressText.setText(R.string.Uping_zip);
    }

    /**
     * Main-looper handler through which the background extraction hands its result to UI code;
     * message 20 is the only "what" acted on.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The no-space flag is checked before unzipFailed, so a run stopped for lack of
                // space shows only the space dialog, even though nothing was extracted.
                if ("full".equals(PrefsHelper.getInstance().getString2(UnZipFromOutActivity.this, "fullName", "Full"))) {
                    showNoSpaceDialog();//手机内存空间不足时，提示”内存空间不足“的对话框
                } else if (unzipFailed) {
                    Toast.makeText(UnZipFromOutActivity.this, R.string.fileManager_unzip_failed, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Reached when neither flag is set, meaning extraction finished; shows the
                    // completion dialog with its go-now and later choices.
                    clearFragments();
                }

            }
        }
    };

    /**
     * Builds the completion dialog; the positive button routes to onGoNowClicked and the negative
     * one to onLaterClicked.
     */
    private void clearFragments() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.Up_zip_complete);
        dialogBuilder.setMessage(R.string.Up_zip_success_tips);
        dialogBuilder.setPositiveButton(R.string.go_now, this::onGoNowClicked);
        dialogBuilder.setNegativeButton(R.string.go_after, this::onLaterClicked);
        // A finishing activity can no longer host a dialog window, so the dialog is skipped then.
        if (!isFinishing()) {
            dialogBuilder.create().show();
        }
    }

    /**
     * Closes the dialog and this screen, then has ActivityStack exit the app.
     */
    private void onLaterClicked(DialogInterface di, int i) {
        di.dismiss();
        finish();
        ActivityStack.getInstance().exitApp((Context) this);
    }

    /**
     * Opens MainHomeActivity with "open_download" set and logs a check_now event. It then points
     * the shared FileBrowser at a Download folder in two passes and finishes this screen.
     */
    private void onGoNowClicked(DialogInterface di, int i) {
        di.dismiss();
        Intent intent = new Intent(this, MainHomeActivity.class);
        intent.putExtra("open_download", true);
        startActivity(intent);
        AnalyticsTracker.getInstance().sendEvent(UnZipFromOutActivity.class, "17PDF_UnZipFromOutActivity", "check_now", "open_document_downloads");
        String downloadFolder = StoragePaths.getRootPath() + "/sdcard/Download/";
        File fs = new File(downloadFolder);
        // First pass: root + "/sdcard/Download/" when that folder exists, otherwise the storage
        // root itself.
        if (fs.exists()) {
            //有download文件夹
            FileBrowser.getInstance().navigateTo(fs);
        } else {
            FileBrowser.getInstance().navigateTo(new File(StoragePaths.getRootPath()));
        }

        // Second pass lists the non-hidden children of the storage root. listFiles returns null
        // when the root is not a readable directory, and that case is handled like an empty
        // listing.
        File[] files = new File(StoragePaths.getRootPath()).listFiles(file -> UnZipFromOutActivity.isVisibleFile(file));
        boolean isHasSdcard = false;
        boolean isHasSdcard0 = false;
        if (files == null) {
            isHasSdcard = false;
            isHasSdcard0 = false;
        } else if (files.length == 0) {
            isHasSdcard = false;
            isHasSdcard0 = false;
        } else {
            for (int index = 0; index < files.length; index++) {
                File f = files[index];
                String fName = f.getName();//sdcard ,storage
                // Names are matched by substring, so a child such as "sdcard1" also counts.
                if (fName.contains("sdcard")) {
                    isHasSdcard = true;
                }
                if (fName.contains("sdcard0")) {
                    isHasSdcard0 = true;
                }
            }
        }

        // An sdcard child is preferred over sdcard0; with neither, the browser is sent to the
        // storage root.
        if (isHasSdcard) {
            //有sdcard 文件夹,在跳转路径增加sdcard
            File file = new File(StoragePaths.getRootPath() + "/sdcard/Download/");
            FileBrowser.getInstance().navigateTo(file);
        } else if (isHasSdcard0) {
            //有sdcard0 文件夹,在跳转路径增加sdcard0
            File file = new File(StoragePaths.getRootPath() + "/sdcard0/Download/");
            FileBrowser.getInstance().navigateTo(file);
        } else {
            File file = new File(StoragePaths.getRootPath());
            FileBrowser.getInstance().navigateTo(file);
        }

        finish();
    }

    /**
     * Filter for listFiles that drops hidden entries.
     */
    private static boolean isVisibleFile(File file) {
        return !file.isHidden(); //加载过滤隐藏文件之后的文件
    }

    /**
     * Shown instead of the completion dialog when unzipFromUri found too little free space; its
     * only button leads to onNoSpaceConfirmed.
     */
    private void showNoSpaceDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("内存空间不足");
        dialogBuilder.setPositiveButton(R.string.okay, this::onNoSpaceConfirmed);
        dialogBuilder.create().show();
    }

    private void onNoSpaceConfirmed(DialogInterface di, int i) {
        di.dismiss();
        // Writes null under the flag so the next run does not start out reporting full storage.
        PrefsHelper.getInstance().putString2((Context) this, "fullName", "Full", (String) null);
        ActivityStack.getInstance().exitApp((Context) this);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Uri uri = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (uri != null && uri.toString().startsWith("content://")) {
                // The stream is unpacked onto the storage root, so it is only attempted when
                // external storage is mounted; otherwise a toast is shown and the screen closes.
                if (StoragePaths.isExternalStorageMounted()) {
                    TaskExecutor.getInstance().execute(() -> unzipFromUri(uri));
                } else {
                    Toast.makeText(this, R.string.sdcard_not_exists, Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                if (uri != null) {
                    // The encoded path is decoded by hand, e.g. "/Download/my%20docs.zip" becomes
                    // "/Download/my docs.zip".
                    zipFile = new File(Uri.decode(uri.getEncodedPath()));
                    TaskExecutor.getInstance().execute(() -> extractToAppDir());
                }
            }
        } else {
            if (uri != null) {
                // Uri.getPath already returns the decoded path.
                zipFile = new File(uri.getPath());
                TaskExecutor.getInstance().execute(() -> extractToAppDir());
            }
        }
    }

    /**
     * ZipUtils.unzipFile reports success as a boolean. This route never sets the no-space flag, so
     * message 20 leads to either the failure toast or the completion dialog.
     */
    private void extractToAppDir() {
        String unzipPath = AppDirectories.STORAGE_ROOT_PATH;
        unzipFailed = !ZipUtils.unzipFile(this, zipFile.getAbsolutePath(), unzipPath);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        handler2.sendEmptyMessage(20);
    }

    /**
     * Streams the archive entry by entry into the storage root, then always posts message 20; any
     * exception marks the run as failed.
     */
    private void unzipFromUri(Uri uri) {
        File targetDir = new File(AppDirectories.STORAGE_ROOT_PATH);
        // Entry files are created under this folder and compared against its canonical path, so it
        // is created up front.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        InputStream in = null;
        ZipInputStream zis = null;
        try {
            in = getContentResolver().openInputStream(uri);
            zis = new ZipInputStream(in);

            // An archive with no entries yields null here, so the getSize call throws; the catch
            // below turns that into the failure toast.
            ZipEntry zipentry = zis.getNextEntry();
            extractedSize = extractedSize + zipentry.getSize();
            // The space check uses the first entry only. A 100 MB first entry needs more than 300
            // MB free; with 200 MB free, nothing is extracted and the "full" flag is written
            // instead.
            if (availableSpace > (extractedSize * 3)) {
                // One 1 MiB buffer is reused for every entry.
                byte[] buf = new byte[1024 * 1024];
                while (zipentry != null) {
                    if (zipentry.isDirectory()) {
                        File file = new File(AppDirectories.STORAGE_ROOT_PATH + File.separator + zipentry.getName());
                        // Existing folders are left alone, and names that resolve outside the
                        // target are skipped.
                        if (!file.exists() && isInsideDir(targetDir, file)) {
                            file.mkdirs();
                        }
                        zipentry = zis.getNextEntry();
                    } else {
                        File file = new File(AppDirectories.STORAGE_ROOT_PATH + File.separator + zipentry.getName());
                        // An entry whose file already exists is not overwritten, and neither is
                        // any entry resolving outside the target folder.
                        if (!file.exists() && isInsideDir(targetDir, file)) {
                            // Missing parent folders are created first, so createNewFile does not
                            // throw when the archive has no directory entries.
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                            FileOutputStream fout = new FileOutputStream(file);
                            try {
                                int count;
                                // read returns -1 at the end of the current entry, so this loop
                                // copies exactly one entry's data.
                                while ((count = zis.read(buf)) > 0) {
                                    fout.write(buf, 0, count);
                                }
                            } finally {
                                fout.close();
                            }
                        }
                        // getNextEntry also skips the unread data of an entry that was passed
                        // over.
                        zipentry = zis.getNextEntry();
                    }
                }
            } else {
                // handler2 reads this value to show the no-space dialog.
                PrefsHelper.getInstance().putString2(this, "fullName", "Full", "full");
            }
        } catch (Exception ex) {
            // Covers open, read, write and canonical-path failures, as well as the empty-archive
            // case.
            ex.printStackTrace();
            unzipFailed = true;
        } finally {
            try {
                // Each stream is null-checked because opening can fail before either exists.
                if (zis != null) {
                    zis.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        handler2.sendEmptyMessage(20);
    }

    // Rejects entry names such as "../x" that would resolve outside the target folder
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The separator is appended so a sibling folder sharing the prefix does not pass: with
        // root "/a/pdf", the path "/a/pdfx/f" fails against "/a/pdf/".
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if the activity goes away before message 20 arrives, so
        // the dialog does not outlive its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
