/*
 * Static helpers used by the app's screens: a click-debounce timestamp, date formatting and day
 * counts, grid column and size figures chosen by orientation and by ScreenUtils' tablet test,
 * popup placement, file-type icon lookup, and starting activities, URLs, sharing and services. The
 * only mutable state is the static lastClickTime. isRepeatedClick reads and writes it, and
 * showFileList also goes through it, so a file-list refresh and any other click check share one
 * timestamp. Activity launchers set FLAG_ACTIVITY_NEW_TASK so any Context can start them. Service
 * starters start a service only when ServiceUtils reports that it is not running.
 */
package com.briribex.pdfreader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.ActivityStack;
import com.briribex.pdfreader.app.service.ConvertFileService;
import com.briribex.pdfreader.app.service.DownLoadService;
import com.briribex.pdfreader.app.service.UpLoadService;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.view.activity.ConvertBalanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 可放一些转文件类型的方法
 */

public class AppUtils {

    /**
     * Time of the last call that isRepeatedClick accepted, in milliseconds since the epoch. It is
     * zero until the first accepted call.
     */
    private static long lastClickTime;

    /**
     * Returns true when this call comes less than interval ms after the last accepted one. Only
     * accepted calls move the timestamp, so a burst of taps is measured from its first tap.
     * Example: a call is accepted at 1000 and interval is 500. A call at 1300 returns true and
     * leaves the timestamp at 1000. A call at 1600 returns false and moves it to 1600.
     */
    public static boolean isRepeatedClick(long interval) {
        long currentClickTime = System.currentTimeMillis();
        long timeInterval = currentClickTime - lastClickTime;
        // A zero or negative gap, from the same millisecond or a clock set back, counts as a new
        // click and resets the timestamp.
        if (0 < timeInterval && timeInterval < interval) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Formats the current time with the given pattern in the default locale. A null or empty
     * pattern falls back to year, month, day, hour, minute and second digits with no separators. A
     * malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
     */
    public static String formatNow(String format) {
        Date date = new Date();
        if (TextUtils.isEmpty(format)) return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Only toTime is divided by 1000, so fromTime is taken as seconds and toTime as milliseconds.
     * The difference in seconds is divided down to whole days, truncating. Results below 1,
     * including negatives, are raised to 1. Example: fromTime 259200 and toTime 0 give 3, while
     * fromTime 3600 and toTime 0 give 0, which is returned as 1.
     */
    public static long getDaysSince(long fromTime, long toTime) {
        long days = (fromTime - toTime / 1000) / 24 / 60 / 60;
        return days < 1 ? 1 : days;
    }

    /**
     * Same arithmetic as getDaysSince without the floor of 1, so this can return zero or a
     * negative count.
     */
    public static long getDaysBetween(long fromTime, long toTime) {
        return (fromTime - toTime / 1000) / 24 / 60 / 60;
    }

    /**
     * @return 获取文件列表显示列数
     * 横屏手机3，竖屏手机2
     * 横屏平板5，竖屏平板3
     */
    public static int getGridColumns(Context context) {
        // Any orientation other than portrait or landscape, such as undefined, gets the
        // phone-portrait count of 2.
        int orientation = context.getResources().getConfiguration().orientation;
        int columns;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (ScreenUtils.isTablet(context)) {
                    columns = 3;
                    break;
                }
                columns = 2;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (ScreenUtils.isTablet(context)) {
                    columns = 5;
                    break;
                }
                columns = 3;
                break;
            default:
                columns = 2;
                break;
        }
        return columns;
    }

    /**
     * @return 获取文件列表显示列的宽度
     */
    public static int getItemWidth(Context context, int columns, int leftRightPadding) {
        // Orientations other than portrait and landscape leave width at 0. The padding is given in
        // dp and converted to pixels. It is subtracted from the full screen width before the split
        // into columns, and again from each column. Example: portrait width 1080 px, 3 columns and
        // 8 dp at 3x density (24 px) give (1080 - 24) / 3 - 24 = 328. A columns value of 0 throws
        // ArithmeticException.
        int width = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                width = (ScreenUtils.getPortraitWidth(context) - ScreenUtils.dpToPx(context, leftRightPadding))
                        / columns
                        - ScreenUtils.dpToPx(context, leftRightPadding);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                width = (ScreenUtils.getLandscapeWidth(context) - ScreenUtils.dpToPx(context, leftRightPadding))
                        / columns
                        - ScreenUtils.dpToPx(context, leftRightPadding);
                break;
        }
        return width;
    }

    /**
     * @return 获取文件列表显示列数
     * 横屏手机5，竖屏手机3
     * 横屏平板8，竖屏平板5
     */
    public static int getTabletColumns(Context context) {
        // Same orientation and tablet branching as getGridColumns with higher counts.
        // getItemSpacing divides by this value.
        int orientation = context.getResources().getConfiguration().orientation;
        int columns;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (ScreenUtils.isTablet(context)) {
                    columns = 5;
                    break;
                }
                columns = 3;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (ScreenUtils.isTablet(context)) {
                    columns = 8;
                    break;
                }
                columns = 5;
                break;
            default:
                columns = 3;
                break;
        }
        return columns;
    }

    /**
     * @return 获取条目间距
     */
    public static int getItemSpacing(Context context) {
        // The result is the screen width divided by getTabletColumns, less 2 dp. Orientations
        // other than portrait and landscape give 0. Example: a 1080 px portrait phone with 3
        // columns and 2 dp = 6 px gives 1080 / 3 - 6 = 354.
        int spacing = 0;
        int orientation = context.getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                spacing = ScreenUtils.getPortraitWidth(context) / getTabletColumns(context) - ScreenUtils.dpToPx(context, 2);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                spacing = ScreenUtils.getLandscapeWidth(context) / getTabletColumns(context) - ScreenUtils.dpToPx(context, 2);
                break;
        }
        return spacing;

    }

    // 更新主界面的文件列表
    public static void showFileList(List<LocalFileBean> localFiles) {
        // This shares lastClickTime with click handling. An update arriving within 500 ms of an
        // accepted click or refresh is dropped, and an accepted update starts a new window for the
        // next click.
        if (isRepeatedClick(500)) {
            return;
        }
        // The home activity is looked up in ActivityStack. If it is not there, the list is
        // discarded.
        MainHomeActivity activity = (MainHomeActivity) ActivityStack.getInstance().findActivity(MainHomeActivity.class);
        if (activity != null) {
            activity.loadFiles(localFiles);
        }
    }

    /**
     * Returns screen coordinates {x, y} for a popup. x aligns the measured view's right edge with
     * the screen's right edge. y puts the view just below the anchor, or just above it when the
     * space below is smaller than the view. The view is measured unconstrained, so its natural
     * size is used.
     */
    public static int[] calculatePopupPosition(Context context, View anchor, View view) {
        int[] positions = new int[2];
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorHeight = anchor.getHeight();
        // 获取屏幕信息
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 计算contentView的高宽
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int windowHeight = view.getMeasuredHeight();
        int windowWidth = view.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - anchorLocation[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            positions[0] = screenWidth - windowWidth;
            positions[1] = anchorLocation[1] - windowHeight;
        } else {
            positions[0] = screenWidth - windowWidth;
            positions[1] = anchorLocation[1] + anchorHeight;
        }
        return positions;
    }

    /**
     * Maps an extension, without a leading dot and compared case-insensitively, to a large icon
     * resource. Unknown extensions get the generic icon. A null type throws NullPointerException
     * from toLowerCase.
     */
    public static int getFileIcon(String type) {
        switch (type.toLowerCase()) {
            case "pdf":
                return R.drawable.ic_pdf;
            case "zip":
                return R.drawable.ic_zip_36;
            case "doc":
                return R.drawable.ic_doc;
            case "docx":
                return R.drawable.ic_docx;
            case "epub":
                return R.drawable.ic_epub;
            case "pptx":
                return R.drawable.ic_pptx;
            case "ppt":
                return R.drawable.ic_ppt;
            case "rtf":
                return R.drawable.ic_rtf;
            case "xlsx":
                return R.drawable.ic_xlsx;
            case "xls":
                return R.drawable.ic_xls;
            case "mobi":
                return R.drawable.ic_mobi;
            case "azw3":
                return R.drawable.ic_azw3;
            case "psd":
                return R.drawable.ic_psd;
            case "ai":
                return R.drawable.ic_ai;
            case "wps":
                return R.drawable.ic_wps;
            case "dps":
                return R.drawable.ic_dps;
            case "et":
                return R.drawable.ic_et;
            case "txt":
                return R.drawable.ic_txt;
            case "jpg":
                return R.drawable.ic_jpg;
            case "png":
                return R.drawable.ic_png;
            case "csv":
                return R.drawable.ic_csv;
            case "html":
                return R.drawable.ic_html;
            case "webp":
                return R.drawable.ic_webp;
            default:
                return R.drawable.pluscloud_otherfiles;
        }
    }

    /**
     * Same mapping as getFileIcon but returning the 36-size drawables, with the same generic
     * fallback and the same behaviour on null.
     */
    public static int getFileIconSmall(String type) {
        switch (type.toLowerCase()) {
            case "pdf":
                return R.drawable.ic_pdf_36;
            case "zip":
                return R.drawable.ic_zip_36;
            case "doc":
                return R.drawable.ic_doc_36;
            case "docx":
                return R.drawable.ic_docx_36;
            case "epub":
                return R.drawable.ic_epub_36;
            case "pptx":
                return R.drawable.ic_pptx_36;
            case "ppt":
                return R.drawable.ic_ppt_36;
            case "rtf":
                return R.drawable.ic_rtf_36;
            case "xlsx":
                return R.drawable.ic_xlsx_36;
            case "xls":
                return R.drawable.ic_xls_36;
            case "mobi":
                return R.drawable.ic_mobi_36;
            case "azw3":
                return R.drawable.ic_azw3_36;
            case "psd":
                return R.drawable.ic_psd_36;
            case "ai":
                return R.drawable.ic_ai_36;
            case "wps":
                return R.drawable.ic_wps_36;
            case "dps":
                return R.drawable.ic_dps_36;
            case "et":
                return R.drawable.ic_et_36;
            case "txt":
                return R.drawable.ic_txt_36;
            case "jpg":
                return R.drawable.ic_jpg_36;
            case "png":
                return R.drawable.ic_png_36;
            case "csv":
                return R.drawable.ic_csv_36;
            case "html":
                return R.drawable.ic_html_36;
            case "webp":
                return R.drawable.ic_webp_36;
            default:
                return R.drawable.pluscloud_otherfiles;
        }
    }

    /**
     * Opens the balance screen with fixed extras that the receiving activity reads by key. It goes
     * through startActivityNewTask, so any Context can be passed.
     */
    public static void openConvertBalance(Context context) {
        Intent intent = new Intent(context, ConvertBalanceActivity.class);
        intent.putExtra("target", "Cloud");
        intent.putExtra("expire", true);
        intent.putExtra("class", "UserFragment");
        startActivityNewTask(context, intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
     * screen. Any launch failure is printed and otherwise ignored.
     */
    public static void startActivityClass(Context context, Class<?> targetActivity) {
        try {
            Intent intent = new Intent(context, targetActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setFlags replaces every flag already on the intent with FLAG_ACTIVITY_NEW_TASK, so callers
     * cannot pass other flags through here. Failures are printed, not rethrown.
     */
    public static void startActivityNewTask(Context context, Intent intent) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No task flag is set here, so the launch needs an Activity context. That launch failure, a
     * null url, or no app to handle the URI is printed and swallowed.
     */
    public static void openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent router = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(router);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the view intent but does not start it. The MIME type is always text/html whatever the
     * file is, and the URI comes from AppUtils2.getFileUri.
     */
    public static Intent createViewFileIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = AppUtils2.getFileUri(context, file);
        intent.setDataAndType(uri, "text/html");
        return intent;
    }

    /**
     * Shares the localized app_share text through the system chooser. Only a missing string
     * resource is caught, so other launch errors reach the caller.
     */
    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent();
            // 动作：发送
            intent.setAction(Intent.ACTION_SEND);
            // 添加数据
            String prompt = context.getResources().getString(R.string.app_share);
            intent.putExtra(Intent.EXTRA_TEXT, prompt);
            // 类型：文本
            intent.setType("text/plain");
            // 跳转
            context.startActivity(Intent.createChooser(intent, "选择分享"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service only when ServiceUtils reports it not running. The check and the start
     * are two separate steps with no lock.
     */
    public static void startUpLoadService(Context context) {
        if (!ServiceUtils.isServiceRunning(context, UpLoadService.class)) {
            Intent intent = new Intent(context, UpLoadService.class);
            context.startService(intent);
        }
    }

    /**
     * synchronized on AppUtils.class, so concurrent callers run the running-check and the start
     * one at a time. The upload and download starters have no such lock.
     */
    public static synchronized void startConvertService(Context context) {
        if (!ServiceUtils.isServiceRunning(context, ConvertFileService.class)) {
            context.startService(new Intent(context, ConvertFileService.class));
        }
    }

    public static void startDownLoadService(Context context) {
        if (!ServiceUtils.isServiceRunning(context, DownLoadService.class)) {
            Intent intent = new Intent(context, DownLoadService.class);
            context.startService(intent);
        }
    }
}
