/*
 * Builds a document list from the system MediaStore instead of walking the filesystem, and reports
 * it through the same FileSearchListener as FileSearchTask. In the background it first deletes
 * stored DevicesTypeFileInfo records whose files no longer exist, then queries every external file
 * path, newest-modified first, keeps existing regular files that match an extension and saves each
 * with onSave(false, true). onPreExecute and finishQuery bracket the run with onSearchStart, an
 * elapsed-time log and onSearchFinished.
 */
package com.briribex.pdfreader.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreScanTask extends AsyncTask<Void, Void, List<DevicesTypeFileInfo>> {

    private final Context context;
    private final FileSearchTask.FileSearchListener listener;
    private final String[] extensions;

    /**
     * Only the path column is read; name, size and modified time come from the File on disk, not
     * from MediaStore.
     */
    private final String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
    /**
     * When true, rows whose lowercased path starts with the app directory are skipped.
     */
    private final boolean skipPrefixMatch;

    private long startTime = 0;
    private long endTime = 0;

    public MediaStoreScanTask(Context ctxt, String[] ext, boolean skip, FileSearchTask.FileSearchListener listener) {
        super();
        this.context = ctxt;
        this.extensions = ext;
        this.skipPrefixMatch = skip;
        this.listener = listener;
    }

    // 查询之前，初始化
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();

        if (null != listener) {
            listener.onSearchStart();
        }
    }

    // 开始MediaStore Query查询
    @Override
    protected List<DevicesTypeFileInfo> doInBackground(Void... params) {
        return queryMediaStore(params);
    }

    // 在Query完成以后，回调结果
    @Override
    protected void onPostExecute(List<DevicesTypeFileInfo> data) {
        finishQuery(data);
    }

    /**
     * 从MediaStore的ContentProviders中查询文档
     */
    protected List<DevicesTypeFileInfo> queryMediaStore(Void... params) {

        // 删除已不存在的文件记录
        List<DevicesTypeFileInfo> devicesTypeFileInfos = DevicesTypeFileInfo.onQueryAll();
        // Pruning runs before the query; an exception on one record, such as new File throwing on
        // a null path, is printed and the loop moves on to the next record.
        for (DevicesTypeFileInfo devicesTypeFileInfo : devicesTypeFileInfos) {
            try {
                String data = devicesTypeFileInfo.getData();
                File file = new File(data);
                if (!file.exists()) {
                    devicesTypeFileInfo.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<DevicesTypeFileInfo> foundFiles = null;

        try {
            // No selection is passed, so every row on the external volume comes back and extension
            // filtering happens in readCursor, not in the query.
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = null;
            String[] selectionArgs = null;
            // Rows are appended in cursor order, so the result list is newest-modified first.
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            // A null cursor leaves foundFiles null, and an exception from query does the same;
            // both become an empty list below, so the listener never gets null.
            if (cursor != null) {
                foundFiles = readCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (foundFiles == null) {
            foundFiles = new ArrayList<>();
        }

        return foundFiles;
    }

    /**
     * 完成查询，回调结果
     */
    protected void finishQuery(List<DevicesTypeFileInfo> data) {
        super.onPostExecute(data);

        endTime = System.currentTimeMillis();
        // Truncated to whole seconds, e.g. 1999 ms logs 1.
        long totalTime = (endTime - startTime) / 1000;
        Logger.t("ScannerMediaFilesAsync").d(String.format("媒体库耗时%s秒，共检索%s份文档", totalTime, data.size()));
        if (null != listener) {
            listener.onSearchFinished(data);
        }
        cancel(true);
    }

    /**
     * 从MediaStore Cursor中，读取对象
     */
    private ArrayList<DevicesTypeFileInfo> readCursor(@NonNull Cursor cursor) {
        // Lowercased once; each row's path is lowercased only for this prefix test.
        String appDirectory = StoragePaths.getAppDirectory().toLowerCase();
        ArrayList<DevicesTypeFileInfo> foundFiles = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                try {
                    // A missing column throws IllegalArgumentException, which the per-row catch
                    // prints, so every row is skipped while the cursor is still closed.
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    String path = cursor.getString(column_index);
                    if (!TextUtils.isEmpty(path)) {
                        if (skipPrefixMatch) {
                            boolean startsWith = path.toLowerCase().startsWith(appDirectory);
                            if (startsWith) {
                                continue;
                            }
                        }

                        File file = new File(path);
                        // MediaStore rows can outlive their files, and directories have rows too;
                        // exists and isFile keep only regular files still on disk.
                        boolean exists = file.exists();
                        if (exists) {
                            boolean isFile = file.isFile();
                            if (isFile) {

                                // Matched against the path in its original case, so "A.PDF" does
                                // not match ".pdf".
                                boolean matchesExtension = matchesExtension(path);
                                if (matchesExtension) {
                                    DevicesTypeFileInfo devicesTypeFileInfo = new DevicesTypeFileInfo();
                                    // The stored path is lowercased, while the File checks above
                                    // used the original case.
                                    devicesTypeFileInfo.setData(path.toLowerCase());
                                    devicesTypeFileInfo.setName(file.getName());
                                    long fileLength = file.length();
                                    devicesTypeFileInfo.setSize(String.valueOf(fileLength));
                                    devicesTypeFileInfo.setFileType(FileUtils2.getFileExtension(path));
                                    long timeMillis = file.lastModified();
                                    // Milliseconds truncated to seconds, e.g. 5500 ms is stored as
                                    // "5".
                                    long times = timeMillis / 1000;
                                    devicesTypeFileInfo.setTime(String.valueOf(times));
                                    foundFiles.add(devicesTypeFileInfo);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally whether reading finishes or throws.
            CloseUtils.closeQuietly(cursor);
        }

        // Saving happens after the cursor is closed and only for matches, using flags opposite to
        // FileSearchTask's onSave(true, false).
        for (DevicesTypeFileInfo devicesTypeFileInfo : foundFiles) {
            devicesTypeFileInfo.onSave(false, true);
        }

        return foundFiles;
    }

    /**
     * 根据扩展名，确定是否需要加入List
     */
    private boolean matchesExtension(String path) {
        // A leading dot is added when missing and the result stays true once any extension
        // matches, so "pdf" and ".pdf" behave the same.
        boolean endsWith = false;
        for (String ext : extensions) {
            if (!ext.startsWith(".")) {
                ext = "." + ext;
            }
            if (endsWith || path.endsWith(ext)) {
                endsWith = true;
            }
        }
        return endsWith;
    }

    /**
     * 开始进行媒体库查询
     *
     * @param parallel 是否用线程池
     */
    public MediaStoreScanTask startQuery(boolean parallel) {
        // true runs on TaskExecutor's shared pool, false on AsyncTask's default executor; a second
        // start on the same instance throws IllegalStateException.
        if (parallel) {
            executeOnExecutor(TaskExecutor.getInstance().mThreadPool);
        } else {
            execute();
        }
        return this;
    }

}
