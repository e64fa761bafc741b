/*
 * Asks the system media scanner to index files and posts a "MediaStore_Refresh" event once every
 * queued file has reported back. scanFile makes a fresh instance per call on KITKAT and above,
 * otherwise it broadcasts a scan of the whole external storage root. Each step (queue and connect,
 * scan on connection, count on completion) is handed to TaskExecutor, and the last completion
 * disconnects and resets state.
 */
package com.briribex.pdfreader.utils.file;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final Context context;
    private final MediaScannerConnection connection;
    private final List<File> pendingFiles;
    /**
     * Completion callbacks received so far; compared with pendingFiles.size() to spot the last
     * one.
     */
    private int scannedCount = 0;

    public MediaScanner(Context context) {
        // The application context is kept for the connection's lifetime, not the caller's context.
        this.context = context.getApplicationContext();
        this.pendingFiles = new ArrayList<>();
        this.connection = new MediaScannerConnection(this.context, this);
    }

    private void scanFiles(final List<File> files) {
        TaskExecutor.getInstance().execute(() -> queueFiles(files));
    }

    private void queueFiles(List<File> files) {
        pendingFiles.clear();
        pendingFiles.addAll(files);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        TaskExecutor.getInstance().execute(() -> scanPendingFiles());
    }


    private void scanPendingFiles() {
        // A copy: a scan that completes at once clears pendingFiles on another thread.
        for (File file : new ArrayList<>(pendingFiles)) {
            if (connection.isConnected()) {
                connection.scanFile(file.getAbsolutePath(), null);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        TaskExecutor.getInstance().execute(() -> onFileScanned());
    }

    // 全部文件扫描完成后通知刷新并断开连接
    private void onFileScanned() {
        ++scannedCount;
        // With the single file that scanFile queues, the first completion gives 1 == 1 and
        // finishes at once.
        if (scannedCount == pendingFiles.size()) {
            EventBusHelper.getInstance().post(new MessageEvent<>("MediaStore_Refresh", "media_data"));
            if (connection.isConnected()) {
                connection.disconnect();
            }
            pendingFiles.clear();
            scannedCount = 0;
        }
    }

    public static void scanFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<File> files = new ArrayList<>();
            files.add(file);
            MediaScanner mediaScanner = new MediaScanner(context);
            mediaScanner.scanFiles(files);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
