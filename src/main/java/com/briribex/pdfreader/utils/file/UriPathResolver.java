/*
 * getRealPath tries a file or scheme-less Uri's own path first. For a document Uri it builds a
 * path from the provider's document id or looks one up in the media or downloads tables, and for
 * any other content Uri it reads the Uri's own DATA column. A found path is kept only if a file
 * exists there; otherwise the content is streamed into cache/picked and that copy's path is
 * returned. Null means nothing could be resolved or copied.
 */
package com.briribex.pdfreader.utils.file;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked content or file Uri into a path on disk. Content that has no file behind it is
 * copied into the app's cache folder and that copy's path is returned.
 */
public class UriPathResolver {

    private static final UriPathResolver instance = new UriPathResolver();

    public static UriPathResolver getInstance() {
        return instance;
    }

    public String getPath(Context context, Uri uri) {
        return getRealPath(context, uri);
    }

    @SuppressLint("NewApi")
    public String getRealPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path, so "/sdcard/a.pdf" comes back
        // unchanged, and neither this case nor a file Uri is checked for existence.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(scheme)) {
            path = queryDataColumn(context, uri, null, null);
        }
        // Falling back to a copy means callers still get a local file when the provider exposes
        // only a stream or a stale DATA path.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    @SuppressLint("NewApi")
    private String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Primary-volume ids look like "primary:Download/a.pdf", which becomes the external
            // storage root plus "/Download/a.pdf". Ids for other volumes fall through to null and
            // then to the cache copy.
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // Here the downloads provider carries the file path itself after the "raw:" prefix.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            // Otherwise the id is taken as a numeric row id, and a non-numeric id returns null so
            // that the caller copies the content instead.
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Media ids look like "image:42": the prefix chooses the table, and the number is
            // matched against its _id column.
            String[] split = docId.split(":");
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    private String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. A provider lacking it gives index -1, and any
            // thrown exception is logged; both cases end in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
        return null;
    }

    private String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            String name = uri.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "picked";
            }
            // Characters other than letters, digits, dot, underscore and dash become "_", so "my
            // file(1).pdf" is stored as "my_file_1_.pdf".
            name = name.replaceAll("[^A-Za-z0-9._-]", "_");
            File dir = new File(context.getCacheDir(), "picked");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The millisecond prefix keeps separate picks of the same name from overwriting one
            // another.
            File target = new File(dir, System.currentTimeMillis() + "_" + name);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }
}
