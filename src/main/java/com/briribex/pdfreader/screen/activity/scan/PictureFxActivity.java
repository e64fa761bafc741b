/*
 * Lets the user pick an image effect and adjust brightness and contrast for each page of the
 * current scan project, one page at a time in a ViewPager. The seek bars and effect buttons read
 * and write the ScanProjectItemInfo in MyApplication.scanProject.list at currentIndex. The page
 * adapter is told to redraw after every change. The grayscale and binarization buttons write
 * processed JPEGs into the temp projects directory on a TaskExecutor thread. A progress dialog
 * stays up until the worker posts message 100 (refresh, then dismiss) or 101 (dismiss only) to
 * handler3 on the main thread.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.adapter.PictureViewPagerAdapter;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.utils.file.CloseUtils;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PictureFxActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * True only while the user's finger is dragging either seek bar; it is set on start of touch
     * and cleared on stop.
     */
    public static boolean isSeeking = false;

    private ViewPager pictureViewPager;
    private SeekBar bSeekBar;
    private SeekBar cSeekBar;
    private LinearLayout seekBarLayout;
    private TextView bTextView;
    private TextView cTextView;
    private LinearLayout toolbarLayout;
    private LinearLayout effectLayout;
    private ImageView originalImageView;
    private ImageView autoImageView;
    private ImageView grayScaleImageView;
    private ImageView binaryImageView;
    private Button applyButton;

    private PictureViewPagerAdapter pictureAdapter;

    /**
     * Position of the shown page in MyApplication.scanProject.list; every handler uses it as an
     * index, so it must stay within the list size.
     */
    private int currentIndex = 0;
    private ScanProjectItemInfo currentItemInfo;

    private ProgressDialog progressDialog;
    /**
     * These file fields are written by the background effect tasks, not on the main thread; each
     * task rebuilds them from the current item's path before use.
     */
    private File pictureFile;
    private File cutPictureFile;
    private File pictureMdyFile;
    private File cutPictureMdyFile;
    private File cutBakFile;

    /**
     * Created in initHandler with the main thread's looper, so worker threads use it to pass
     * results back to the UI.
     */
    private Handler handler3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait on every Android version except 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.picture_fx);

        // bindListeners runs last, so the setProgress calls made by clearFragments inside
        // initViews do not yet reach onProgressChanged.
        initHandler();
        initViews();
        bindListeners();

    }

    private void initHandler() {
        handler3 = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 100 means an effect finished and the page must be refreshed; 101 means the work
                // stopped early and only the dialog needs closing.
                switch (msg.what) {
                    case 100:
                        // Reloads the seek bars and highlight from the item, then drops cached
                        // bitmaps so the adapter redraws from the new files.
                        clearFragments();
                        BitmapCache2.clearAll();
                        pictureAdapter.notifyDataSetChanged();

                    // Case 100 has no break, so after the refresh it also runs this dismissal.
                    case 101:
                        // dismiss loading dialog
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {

        pictureViewPager = (ViewPager) findViewById(R.id.viewpager_pictureFx_);
        bSeekBar = (SeekBar) findViewById(R.id.sb_pictureFx_brightness);
        cSeekBar = (SeekBar) findViewById(R.id.sb_pictureFx_contrast);
        seekBarLayout = (LinearLayout) findViewById(R.id.ll_pictureFx_sb);
        bTextView = (TextView) findViewById(R.id.tv_pictureFx_b);
        cTextView = (TextView) findViewById(R.id.tv_pictureFx_c);
        toolbarLayout = (LinearLayout) findViewById(R.id.ll_pictureFx_1);
        effectLayout = (LinearLayout) findViewById(R.id.ll_pictureFx_2);

        originalImageView = (ImageView) findViewById(R.id.iv_pictureFx_original);
        autoImageView = (ImageView) findViewById(R.id.iv_pictureFx_auto);
        grayScaleImageView = (ImageView) findViewById(R.id.iv_pictureFx_grayscale);
        binaryImageView = (ImageView) findViewById(R.id.iv_pictureFx_binarization);
        applyButton = (Button) findViewById(R.id.bt_pictureFx_apply);

        pictureAdapter = new PictureViewPagerAdapter(this,
                MyApplication.scanProject.list);
        pictureViewPager.setAdapter(pictureAdapter);

        // Missing extra gives 0, and -1 is also mapped to the first page.
        currentIndex = getIntent().getIntExtra("index", 0);
        if (currentIndex == -1) {
            currentIndex = 0;
        }

        pictureViewPager.setCurrentItem(currentIndex);
        // Copies the starting page's saved brightness, contrast and effect into the controls.
        clearFragments();

        // Seek bar row takes the full screen width, while the effect row is narrowed by 61 dp on
        // phones or 91 dp on tablets. Example: 1080 px wide at density 3 on a phone gives 1080 -
        // 183 = 897 px.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        seekBarLayout.setLayoutParams(params);

        if (!ScreenUtils.isTablet(this)) {
            LinearLayout.LayoutParams effectsParams = new LinearLayout.LayoutParams(screenWidth
                    - (int) (61 * ScreenUtils.getDensity(this)), LinearLayout.LayoutParams.MATCH_PARENT);
            effectLayout.setLayoutParams(effectsParams);
        } else {
            LinearLayout.LayoutParams effectsParams = new LinearLayout.LayoutParams(screenWidth
                    - (int) (91 * ScreenUtils.getDensity(this)), LinearLayout.LayoutParams.MATCH_PARENT);
            effectLayout.setLayoutParams(effectsParams);
        }

        updateToolbarPadding();

    }

    /**
     * Shows the current item's settings in the controls. On an empty or null list it does nothing.
     * Once listeners are bound, setProgress fires onProgressChanged only when the value changes,
     * and that writes the same value back and redraws.
     */
    private void clearFragments() {

        if (MyApplication.scanProject.list != null && MyApplication.scanProject.list.size() > 0) {
            currentItemInfo = MyApplication.scanProject.list.get(currentIndex);
            bSeekBar.setProgress(currentItemInfo.brightness);
            cSeekBar.setProgress(currentItemInfo.contrast);
            bTextView.setText("" + bSeekBar.getProgress());
            cTextView.setText("" + cSeekBar.getProgress());
            highlightEffect(currentItemInfo.typeMdy);
        }
    }

    /**
     * In landscape the toolbar is shifted right by the same 61 dp (phone) or 91 dp (tablet) used
     * for the effect row; in portrait the padding is cleared.
     */
    private void updateToolbarPadding() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ScreenUtils.isTablet(this)) {
                toolbarLayout.setPadding((int) (61 * ScreenUtils.getDensity(this)), 0, 0, 0);
            } else {
                toolbarLayout.setPadding((int) (91 * ScreenUtils.getDensity(this)), 0, 0, 0);
            }
        } else {
            toolbarLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void bindListeners() {
        pictureViewPager.setOnPageChangeListener(this);
        bSeekBar.setOnSeekBarChangeListener(this);
        cSeekBar.setOnSeekBarChangeListener(this);
        originalImageView.setOnClickListener(this);
        autoImageView.setOnClickListener(this);
        grayScaleImageView.setOnClickListener(this);
        binaryImageView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View clickView) {
        // Each effect button first stores its code in the item's typeMdy and highlights it on the
        // main thread, then does the file work in the background.
        switch (clickView.getId()) {
            case R.id.bt_pictureFx_apply:
                closeActivity();
                break;
            case R.id.iv_pictureFx_original:
                // 1280 marks the original image; only brightness, contrast and the effect files
                // are reset, with no new image produced.
                MyApplication.scanProject.list.get(currentIndex).typeMdy = 1280;
                highlightEffect(MyApplication.scanProject.list.get(currentIndex).typeMdy);
                // show loading dialog
                progressDialog = ProgressDialog.show(PictureFxActivity.this, "",
                        getString(R.string.processing));
                TaskExecutor.getInstance().execute(new Runnable() {
                    public void run() {

                        // currentIndex is read when the task runs, not when the button was
                        // pressed.
                        ScanProjectItemInfo itemInfo = MyApplication.scanProject.list.get(currentIndex);
                        itemInfo.brightness = 50;
                        itemInfo.contrast = 50;

                        // Effect files live in the temp projects directory named after the
                        // picture, e.g. path /p/a.jpg gives a.jpg.effect and a.jpg.cut.effect.
                        pictureFile = new File(itemInfo.path);
                        pictureMdyFile = new File(AppDirectories.getTempProjectsDir(), pictureFile
                                .getName() + ".effect");
                        cutPictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".cut.effect");

                        // Deleting both effect files makes the page fall back to the unprocessed
                        // picture.
                        if (pictureMdyFile.exists()) {
                            pictureMdyFile.delete();
                        }
                        if (cutPictureMdyFile.exists()) {
                            cutPictureMdyFile.delete();
                        }

                        // A .cut file beside the picture is copied into the temp directory under
                        // the same name, unless it already sits there.
                        cutPictureFile = new File(itemInfo.path + ".cut");
                        if (cutPictureFile.exists()) {
                            if (!cutPictureFile.getParent().equals(
                                    AppDirectories.getTempProjectsDir().getAbsolutePath())) {
                                cutBakFile = new File(AppDirectories.getTempProjectsDir(),
                                        cutPictureFile.getName());
                                FileUtils.copyFile(cutPictureFile, cutBakFile);
                            }
                        }

                        // Main thread then refreshes controls, clears the cache and dismisses the
                        // dialog.
                        handler3.sendEmptyMessage(100);
                    }
                });
                break;
            case R.id.iv_pictureFx_auto:
                MyApplication.scanProject.list.get(currentIndex).typeMdy = 1281;
                highlightEffect(MyApplication.scanProject.list.get(currentIndex).typeMdy);
                // show loading dialog
                progressDialog = ProgressDialog.show(PictureFxActivity.this, "",
                        getString(R.string.processing));
                TaskExecutor.getInstance().execute(new Runnable() {
                    public void run() {

                        ScanProjectItemInfo itemInfo = MyApplication.scanProject.list.get(currentIndex);

                        // Cache is cleared before any file changes so stale bitmaps are not
                        // reused.
                        BitmapCache2.clearAll();

                        pictureFile = new File(itemInfo.path);
                        cutPictureFile = new File(itemInfo.path + ".cut");
                        pictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".effect");
                        cutPictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".cut.effect");

                        if (pictureMdyFile.exists()) {
                            pictureMdyFile.delete();
                        }
                        if (cutPictureMdyFile.exists()) {
                            cutPictureMdyFile.delete();
                        }

                        // Auto effect is only these two values; no image is processed here.
                        itemInfo.brightness = 70;
                        itemInfo.contrast = 40;

                        if (cutPictureFile.exists()) {
                            if (!cutPictureFile.getParent().equals(
                                    AppDirectories.getTempProjectsDir().getAbsolutePath())) {
                                cutBakFile = new File(AppDirectories.getTempProjectsDir(),
                                        cutPictureFile.getName());
                                FileUtils.copyFile(cutPictureFile, cutBakFile);
                            }
                        }

                        handler3.sendEmptyMessage(100);
                    }
                });
                break;

            case R.id.iv_pictureFx_grayscale:
                MyApplication.scanProject.list.get(currentIndex).typeMdy = 1282;
                highlightEffect(MyApplication.scanProject.list.get(currentIndex).typeMdy);
                // show loading dialog
                progressDialog = ProgressDialog.show(PictureFxActivity.this, "",
                        getString(R.string.processing));
                TaskExecutor.getInstance().execute(new Runnable() {
                    public void run() {

                        ScanProjectItemInfo itemInfo = MyApplication.scanProject.list.get(currentIndex);
                        itemInfo.brightness = 50;
                        itemInfo.contrast = 50;

                        BitmapCache2.clearAll();

                        pictureFile = new File(itemInfo.path);
                        pictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".effect");
                        cutPictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".cut.effect");

                        // loadThumbnail with 1 is the call both effect branches use to read the
                        // source picture and its cut version.
                        try {
                            Bitmap bitmap = BitmapCache2.getInstance().loadThumbnail(pictureFile, 1);

                            Bitmap grayscaleBitmap = ImageTool.toGrayscale(bitmap);
                            // Conversion failure stops the task and only closes the dialog; the
                            // item already holds typeMdy 1282 and reset levels.
                            if (grayscaleBitmap == null) {
                                handler3.sendEmptyMessage(101);
                                return;
                            }

                            compressJpeg(grayscaleBitmap, pictureMdyFile);

                            // isCutMdy == 1 means the cut image is read from the temp directory;
                            // otherwise it is read beside the original picture.
                            if (itemInfo.isCutMdy == 1) {
                                cutPictureFile = new File(AppDirectories.getTempProjectsDir(),
                                        pictureFile.getName() + ".cut");
                            } else {
                                cutPictureFile = new File(itemInfo.path + ".cut");
                            }

                            // Without a cut image only the full-picture effect file is written.
                            if (cutPictureFile.exists()) {
                                bitmap = BitmapCache2.getInstance().loadThumbnail(cutPictureFile, 1);
                                grayscaleBitmap = ImageTool.toGrayscale(bitmap);
                                if (grayscaleBitmap == null) {
                                    handler3.sendEmptyMessage(101);
                                    return;
                                }
                                compressJpeg(grayscaleBitmap, cutPictureMdyFile);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            handler3.sendEmptyMessage(101);
                            return;
                        }
                        handler3.sendEmptyMessage(100);
                    }
                });
                break;
            case R.id.iv_pictureFx_binarization:
                MyApplication.scanProject.list.get(currentIndex).typeMdy = 1283;
                highlightEffect(MyApplication.scanProject.list.get(currentIndex).typeMdy);
                // show loading dialog
                progressDialog = ProgressDialog.show(PictureFxActivity.this, "",
                        getString(R.string.processing));
                TaskExecutor.getInstance().execute(new Runnable() {
                    public void run() {

                        ScanProjectItemInfo itemInfo = MyApplication.scanProject.list.get(currentIndex);
                        itemInfo.brightness = 50;
                        itemInfo.contrast = 50;

                        BitmapCache2.clearAll();

                        pictureFile = new File(itemInfo.path);
                        pictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".effect");
                        cutPictureMdyFile = new File(AppDirectories.getTempProjectsDir(),
                                pictureFile.getName() + ".cut.effect");

                        try {
                            Bitmap bitmap = BitmapCache2.getInstance().loadThumbnail(pictureFile, 1);
                            // Otsu thresholding is applied to the grayscale version, giving a
                            // two-tone image.
                            Bitmap binaryBitmap = ImageTool.binarizeOtsu(ImageTool.toGrayscale(bitmap));
                            compressJpeg(binaryBitmap, pictureMdyFile);

                            // Cleared before the branch picks the temp-directory or beside-picture
                            // cut file.
                            cutPictureFile = null;
                            if (itemInfo.isCutMdy == 1) {
                                cutPictureFile = new File(AppDirectories.getTempProjectsDir(),
                                        pictureFile.getName() + ".cut");
                            } else {
                                cutPictureFile = new File(itemInfo.path + ".cut");
                            }

                            if (cutPictureFile.exists()) {
                                bitmap = BitmapCache2.getInstance().loadThumbnail(cutPictureFile, 1);
                                binaryBitmap = ImageTool.binarizeOtsu(ImageTool.toGrayscale(bitmap));
                                compressJpeg(binaryBitmap, cutPictureMdyFile);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler3.sendEmptyMessage(101);
                            return;
                        }
                        handler3.sendEmptyMessage(100);
                    }
                });
                break;
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Writes the bitmap as JPEG at quality 80. If the file can't be opened, FileNotFoundException
     * reaches the caller; once it is open, the stream is always closed quietly.
     */
    private static void compressJpeg(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            CloseUtils.closeQuietly(out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 1280 original, 1281 auto, 1282 grayscale, 1283 binarization
    private void highlightEffect(int typeMdy) {

        // 0xffffff has a zero alpha byte, so this clears the background to transparent before the
        // chosen button is painted an opaque color.
        originalImageView.setBackgroundColor(0xffffff);
        autoImageView.setBackgroundColor(0xffffff);
        grayScaleImageView.setBackgroundColor(0xffffff);
        binaryImageView.setBackgroundColor(0xffffff);

        switch (typeMdy) {
            case 1280:
                originalImageView.setBackgroundColor(0xffff4444);
                break;
            case 1281:
                autoImageView.setBackgroundColor(0xffff4444);
                break;
            case 1282:
                grayScaleImageView.setBackgroundColor(0xffff4444);
                break;
            case 1283:
                binaryImageView.setBackgroundColor(0xffff4444);
                break;
            default:
                originalImageView.setBackgroundColor(0xffff4444);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // The argument is the scroll state; 0 is ViewPager's idle state, so settings are reloaded
        // only after a swipe settles on a different page.
        if (position == 0) {
            if (pictureViewPager.getCurrentItem() != currentIndex) {
                currentIndex = pictureViewPager.getCurrentItem();
                clearFragments();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.sb_pictureFx_brightness:
                MyApplication.scanProject.list.get(currentIndex).brightness = (progress);
                bTextView.setText("" + progress);
                break;
            case R.id.sb_pictureFx_contrast:
                MyApplication.scanProject.list.get(currentIndex).contrast = (progress);
                cTextView.setText("" + progress);
                break;
        }

        // Redraws the pages on every change so the preview follows the bar.
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Activity handles orientation changes itself here, so the toolbar padding is recomputed
        // instead of relaunching.
        updateToolbarPadding();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees cached bitmaps whenever the screen leaves the foreground.
        BitmapCache2.clearAll();
    }
}
