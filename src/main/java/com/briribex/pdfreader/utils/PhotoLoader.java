/*
 * loadPhotoFolders takes the activity's ContentResolver to a TaskExecutor thread. There
 * queryFolders walks the MediaStore images once and files each row both into the all-photos folder
 * and into the folder of its parent directory. The list is then posted back to the main thread.
 * Because rows arrive newest first, the first row of each folder gives its cover and date.
 */
package com.briribex.pdfreader.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.briribex.pdfreader.screen.person.takePhoto.b.PhotoFolder;
import com.briribex.pdfreader.utils.file.CloseUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from MediaStore and groups them by folder, newest first. The first
 * folder always holds every photo. The "SHOW_GIF" argument adds GIF pictures.
 */
public class PhotoLoader {

    public interface PhotoFoldersCallback {
        void onPhotoFolders(List<PhotoFolder> folders);
    }

    private static final String ALL_PHOTOS = "All photos";

    public static void loadPhotoFolders(final Activity activity, final Bundle args, final PhotoFoldersCallback callback) {
        if (activity == null) {
            return;
        }
        // A null Bundle or a missing key means no GIFs.
        final boolean showGif = args != null && args.getBoolean("SHOW_GIF", false);
        final ContentResolver resolver = activity.getContentResolver();
        // Bound to the main looper, so the callback runs on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            final List<PhotoFolder> folders = queryFolders(resolver, showGif);
            mainHandler.post(() -> {
                // A finishing activity or a null callback drops the result without calling back.
                if (!activity.isFinishing() && callback != null) {
                    callback.onPhotoFolders(folders);
                }
            });
        });
    }

    private static List<PhotoFolder> queryFolders(ContentResolver resolver, boolean showGif) {
        PhotoFolder all = new PhotoFolder();
        all.setFolderName(ALL_PHOTOS);
        all.setFolderPath("");
        // Keeps folders in the order they are first met, which with newest-first rows orders them
        // by their newest photo.
        Map<String, PhotoFolder> byPath = new LinkedHashMap<>();

        // Without GIFs this reads "_size>0 and (mime_type=? or mime_type=?)". The number of ?
        // marks must stay equal to the length of selectionArgs, two or three.
        String selection = MediaStore.Images.Media.SIZE + ">0 and (" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?" + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "") + ")";
        String[] selectionArgs = showGif
                ? new String[]{"image/jpeg", "image/png", "image/gif"}
                : new String[]{"image/jpeg", "image/png"};
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // getColumnIndexOrThrow throws for a missing column; the catch below then keeps
                // the folders filled so far.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                // Rows without a file path are skipped entirely, even from the all-photos folder.
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // A file at the root has no parent, and all such files share the folder with path
                // "".
                String folderPath = parent != null ? parent.getAbsolutePath() : "";

                PhotoFolder folder = byPath.get(folderPath);
                if (folder == null) {
                    folder = new PhotoFolder();
                    folder.setFolderPath(folderPath);
                    // Prefers MediaStore's bucket name and falls back to the directory's own name.
                    folder.setFolderName(bucketName != null ? bucketName : (parent != null ? parent.getName() : ""));
                    // Set only when the folder is created, which happens on its newest photo.
                    folder.setCoverPath(path);
                    folder.setLastModified(added);
                    byPath.put(folderPath, folder);
                }
                folder.addItem(id, path);

                // The first row overall is the newest photo, so it becomes the all-photos cover.
                if (all.getCoverPath() == null) {
                    all.setCoverPath(path);
                    all.setLastModified(added);
                }
                all.addItem(id, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        List<PhotoFolder> folders = new ArrayList<>();
        // With no photos or a failed query, the list still holds the empty all-photos folder.
        folders.add(all);
        folders.addAll(byPath.values());
        return folders;
    }
}
