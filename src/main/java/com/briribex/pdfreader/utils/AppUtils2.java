package com.briribex.pdfreader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.utils.file.FileUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility class with common helpers for starting activities, sharing files and app info.
 */
public class AppUtils2 {
    /**
     * Safe (without {@link ActivityNotFoundException}) start activity with {@link Intent}
     *
     * @param activity    activity used for start, not null
     * @param intent      intent for start, not null
     * @param requestCode request code
     */
    public static void startActivitySafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, R.string.activity_not_found);
        }
    }

    /**
     * Open url, safe (without exception) open browser for specified url.
     *
     * @param url        url address, not null
     * @param isTaskNew  is flag {@link Intent#FLAG_ACTIVITY_NEW_TASK} set for intent.
     *                   If true, flag {@link Intent#FLAG_ACTIVITY_NEW_TASK} set to intent.
     *                   {@link Intent#FLAG_ACTIVITY_NEW_TASK} should be set when context is not activity context.
     * @param activity   activity
     */
    public static void openUrl(Context activity, String url, boolean isTaskNew) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (isTaskNew) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(url));

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(activity, R.string.activity_not_found);
        }
    }


    /**
     * Open market for send review, safe (without exception) open market.
     *
     * @param isTaskNew is flag {@link Intent#FLAG_ACTIVITY_NEW_TASK} set for intent.
     *                  If true, flag {@link Intent#FLAG_ACTIVITY_NEW_TASK} set to intent.
     *                  {@link Intent#FLAG_ACTIVITY_NEW_TASK} should be set when context is not activity context.
     * @param context   application context
     */
    public static void openMarket(Context context, String appPackage, boolean isTaskNew) {
        String strMarket = String.format("market://details?id=%s", appPackage);

        // The flag is committed before launching, so it is set even when no market app handles the
        // intent.
        AppDirectories.getPreferences().edit().putBoolean("isRate", true).commit();

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isTaskNew) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(strMarket));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, R.string.activity_not_found);
        }
    }

    /**
     * Open email client for send report about any found bug.
     *
     * @param context any context
     */
    public static void sendReportEmail(Context context) {
        sendEmail(context, context.getResources().getString(R.string.report_email));
    }

    /**
     * Open email client for defined email address.
     *
     * @param context any context
     * @param email   recipient email address, not null
     */
    public static void sendEmail(Context context, String email) {
        // Any exception, not only ActivityNotFoundException, ends in the activity-not-found toast.
        try {
            final Intent i = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.parse("mailto:" + email));

            String versionName = "17PDF_xiaomi_4.5.0";
            String model = Build.MODEL;
            int versionCode = 20415082;

            // Subject looks like "Android App : 17PDF_xiaomi_4.5.0 - 20415082 (Pixel - 28)" when
            // the app name is "App".
            i.putExtra(Intent.EXTRA_SUBJECT, String.format("Android %s : %s (%s - %s)", context.getString(R.string.app_name), versionName + " - " + versionCode, model, Build.VERSION.SDK_INT));
            i.putExtra(Intent.EXTRA_TEXT, "");

            context.startActivity(i);


        } catch (Exception e) {
            ToastUtils.showToast(context, R.string.activity_not_found);
        }
    }

    /**
     * Share file.
     *
     * @param context context
     * @param title   share chooser title
     * @param type    type of shared data
     * @param file    file for share
     */
    public static void shareFile(Context context, String title, String type, File file) {
        // Only ActivityNotFoundException is caught. If getFileUri returns null, the stream extra
        // is null.
        try {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file));
            // Always set, so a non-activity context can start the chooser.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Intent chooserIntent = Intent.createChooser(shareIntent, title);
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, R.string.activity_not_found);
        }
    }

    /**
     * Returns null when the URI cannot be built. FileProvider throws for a file outside its
     * configured paths.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                uri = Uri.fromFile(file);
            } else {
                // The authority must match the provider declared in the manifest.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static void openFile(Context context, File file) {
        long fileLength = FileUtils2.getFileLength(file);
        // Both -1 and 0 are rejected, so empty files never reach the reader.
        if (fileLength != -1 && fileLength != 0) {
            ProReaderActivity.start(context, file.getAbsolutePath());
        } else {
            ToastUtils.showToast(context, context.getResources().getString(R.string.cannot_open_zero_file));
        }
    }

    /**
     * Returns free bytes on external storage, or -1 when it is not mounted.
     */
    public static long getAvailableStorage() {

        if (StoragePaths.isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // For example, 1000 blocks of 4096 bytes give 4,096,000. Both factors are long, so the
            // product is computed in long.
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static boolean isValidVersion() {
        String version = String.valueOf(20415082);
        if (!StringUtils.isBlank(version)) {
            // True only when the decimal form of the number begins with "2".
            return version.trim().startsWith("2", 0);
        }
        return false;
    }

    public static String formatDate(long lastModified, String pattern) {
        // Uses the default locale and time zone. A new formatter is built per call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(lastModified);
        return simpleDateFormat.format(date);
    }

    /**
     * @param packageName package name
     * @return Is this package installed
     * @throws Exception if the package is not found
     */
    public static boolean isPackageInstalled(String packageName) throws Exception {
        // getPackageInfo throws NameNotFoundException for a missing package instead of returning
        // false.
        return MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0) != null;
    }
}
