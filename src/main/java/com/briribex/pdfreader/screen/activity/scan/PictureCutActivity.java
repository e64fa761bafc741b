/*
 * Lets the user set a four-corner crop on each page of the shared scan project, moving between
 * pages, and then writes cropped, perspective-corrected copies of the pages to disk. onCreate
 * binds the views and clears the bitmap cache. It then calls setupSwitcher, which takes the start
 * index from the intent and shows that page through showPage. onClick moves currentIndex and
 * redraws through updateNavigation and showPage, resets the crop to the full image, or starts
 * saveCutImages. The shared state is MyApplication.scanProject.list: items are changed in place,
 * and processAllPages reads their pfsMdy corners on a worker thread before the picture browser is
 * opened.
 */
package com.briribex.pdfreader.screen.activity.scan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belvolix.pdfreader.R;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.IntPoint;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.widget.CutImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

/**
 * 图片切边界面
 */
public class PictureCutActivity extends SwipeBackActivity implements View.OnClickListener, ViewSwitcher.ViewFactory {

    private LinearLayout picCutLayout;
    private ImageSwitcher pictureSwitcher;
    private TextView pageNumberTop;
    private LinearLayout topLayout;
    private Button preButton;
    private TextView pageIndexText;
    private Button nextButton;
    private Button cancelButton;
    private View leftView;
    private Button leftPreButton;
    private ImageView fitImage;
    private Button rightNextButton;
    private View rightView;
    private Button saveButton;
    /**
     * The bitmap of the page on screen, already rotated and brightness/contrast adjusted.
     * processAllPages reuses this field for each page it decodes and recycles whatever it holds at
     * the end, unless it is still the bitmap on screen.
     */
    private Bitmap bitmap;
    private CutImageView cutImageView;
    /**
     * These four file fields are reassigned for every page by showPage and processAllPages, so
     * they only hold the paths of the last page handled.
     */
    private File sourceFile;
    private File effectFile;
    private File cutFile;
    private File cutEffectFile;
    private Intent browseIntent;
    /**
     * Position in MyApplication.scanProject.list. The prev and next handlers keep it between 0 and
     * size-1.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On every SDK level except O (API 26) the screen is locked to portrait. On O the
        // orientation is left free, so the landscape branch of updateLayoutForOrientation can take
        // effect.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.picture_cut);

        picCutLayout = findViewById(R.id.pic_cut_layout);
        pictureSwitcher = findViewById(R.id.is_pictureCut_);
        pageNumberTop = findViewById(R.id.tv_pictureCut_1);
        topLayout = findViewById(R.id.ll_pictureCut_top);
        preButton = findViewById(R.id.bt_pictureCut_pre);
        pageIndexText = findViewById(R.id.tv_pictureCut_);
        nextButton = findViewById(R.id.bt_pictureCut_next);
        cancelButton = findViewById(R.id.bt_pictureCut_cancle);
        leftView = findViewById(R.id.view_pictureCut_left);
        leftPreButton = findViewById(R.id.bt_pictureCut_pre1);
        fitImage = findViewById(R.id.iv_pictureCut_fit);
        rightNextButton = findViewById(R.id.bt_pictureCut_next1);
        rightView = findViewById(R.id.view_pictureCut_right);
        saveButton = findViewById(R.id.bt_pictureCut_save);

        // 清空内存
        BitmapCache2.clearAll();

        // Must run after every findViewById above, because it can call showPage, which writes to
        // pageIndexText and pageNumberTop, and updateNavigation, which sets the button drawables.
        setupSwitcher();

        setClickListeners();

        // init ui for orientation.
        updateLayoutForOrientation();
    }

    /**
     * Setup the image switcher.
     */
    private void setupSwitcher() {
        // The factory has to be set before showPage calls setImageDrawable, since makeView
        // supplies the CutImageView children the switcher alternates between.
        pictureSwitcher.setFactory(this);
        pictureSwitcher.setInAnimation(this, android.R.anim.fade_in);
        pictureSwitcher.setOutAnimation(this, android.R.anim.fade_out);

        // The start page comes from the "index" extra and defaults to the first page. An empty
        // project list skips showPage, so nothing is drawn.
        currentIndex = getIntent().getIntExtra("index", 0);

        // Update navigation button state according to currentIndex.
        updateNavigation();

        if (MyApplication.scanProject.list.size() > 0) {
            showPage(MyApplication.scanProject.list.get(currentIndex));
        }
    }

    /**
     * Update the navigation button state.
     */
    private void updateNavigation() {
        // The edge pages get a different drawable on both button pairs. For example, with 3 pages,
        // index 0 changes the prev icons and index 2 changes the next icons. With a single page
        // both change.
        if (currentIndex == 0) {
            preButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_page_last_24dp, 0, 0, 0);
            leftPreButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_page_last_24dp, 0, 0, 0);
        } else {
            preButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_scan_pre, 0, 0, 0);
            leftPreButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_scan_pre, 0, 0, 0);
        }

        if (currentIndex == MyApplication.scanProject.list.size() - 1) {
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_page_next_24dp, 0);
            rightNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_page_next_24dp, 0);
        } else {
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_scan_next, 0);
            rightNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selector_scan_next, 0);
        }
    }

    /**
     * Show a certain of item.
     */
    private void showPage(ScanProjectItemInfo item) {
        // 读取原图
        sourceFile = new File(item.path);

        // Lookup order: the ".effect" copy in the temp projects directory, then the ".effect" file
        // beside the source, then the source itself. If none exists the method returns and the
        // previous page stays on screen.
        effectFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".effect");
        File imgFile;
        if (effectFile.exists()) {
            imgFile = effectFile;
        } else {
            effectFile = new File(item.path + ".effect");
            if (effectFile.exists()) {
                imgFile = effectFile;
            } else {
                if (sourceFile.exists()) {
                    imgFile = sourceFile;
                } else {
                    return;
                }
            }
        }
        if (imgFile != null && imgFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. For example, a
            // 3000x4000 scan takes about 24 MB instead of 48 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
                    options);
            // The rotation and the brightness/contrast from the item are applied so the preview
            // matches the page's settings. If the result is null, the whole screen is closed.
            bitmap = ImageTool.rotateBitmap(bitmap, item.degree);
            bitmap = ImageTool.adjustBrightnessContrast(bitmap, item.brightness, item.contrast);
            if (bitmap == null) {
                finish();
                return;
            }
            // ImageSwitcher.setImageDrawable loads the drawable into the hidden child and switches
            // to it with the fade. getCurrentView therefore returns that newly shown CutImageView,
            // which is then given the bitmap and the item whose corners it draws.
            pictureSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
            cutImageView = (CutImageView) pictureSwitcher.getCurrentView();
            cutImageView.setImageBitmap(bitmap);
            cutImageView.setScanProjectItemInfo(item);

            //更新页面的数字显示
            pageIndexText.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());
            pageNumberTop.setText((currentIndex + 1) + "/" + MyApplication.scanProject.list.size());
        }
    }

    /**
     * Register this activity as click listener of the buttons.
     */
    private void setClickListeners() {
        // 菜单点击
        leftPreButton.setOnClickListener(this);
        rightNextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        fitImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The top bar and the landscape side buttons share one handler per direction, so both
        // layouts navigate the same way.
        switch (v.getId()) {
            case R.id.bt_pictureCut_pre1:
            case R.id.bt_pictureCut_pre: {
                if (currentIndex > 0) {
                    currentIndex--;

                    updateNavigation();

                    showPage(MyApplication.scanProject.list.get(currentIndex));
                }
                break;
            }

            // Resets the crop to the whole rotated bitmap, clockwise from the top-left. For a
            // 1000x1500 bitmap the corners are (0,0), (1000,0), (1000,1500), (0,1500).
            // processAllPages later treats exactly this frame as no crop and deletes that page's
            // cut files.
            case R.id.iv_pictureCut_fit: {
                if (bitmap != null && MyApplication.scanProject.list.size() > 0
                        && MyApplication.scanProject.list.size() - 1 >= currentIndex) {
                    ScanProjectItemInfo item = MyApplication.scanProject.list.get(currentIndex);
                    item.isCutMdy = 2;
                    cutImageView = (CutImageView) pictureSwitcher.getCurrentView();
                    item.pfsMdy = new PointF[]{new PointF(0, 0), new PointF(bitmap.getWidth(), 0),
                            new PointF(bitmap.getWidth(), bitmap.getHeight()), new PointF(0, bitmap.getHeight())};
                    cutImageView.setScanProjectItemInfo(item);
                    cutImageView.invalidate();
                }
                break;
            }

            case R.id.bt_pictureCut_next:
            case R.id.bt_pictureCut_next1: {
                // Moves forward only below the last index. Prev and next both refresh the icons
                // before loading the new page.
                if (currentIndex < MyApplication.scanProject.list.size() - 1) {
                    currentIndex++;

                    updateNavigation();

                    showPage(MyApplication.scanProject.list.get(currentIndex));
                }
                break;
            }

            // Closes without writing any files. The items of the shared list keep any pfsMdy
            // changes already made to them in place.
            case R.id.bt_pictureCut_cancle: {
                finish();
                break;
            }

            case R.id.bt_pictureCut_save: {
                saveCutImages();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation();
    }

    /**
     * Update the layout for landspace or portrait.
     */
    private void updateLayoutForOrientation() {
        // Landscape hides the top bar and shows the side views, side buttons and side page number.
        // Portrait does the reverse.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topLayout.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            leftPreButton.setVisibility(View.VISIBLE);
            rightNextButton.setVisibility(View.VISIBLE);
            pageNumberTop.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            leftPreButton.setVisibility(View.GONE);
            rightNextButton.setVisibility(View.GONE);
            pageNumberTop.setVisibility(View.GONE);
        }
    }

    /**
     * Apply the crop of every page in the background, then open the picture browser.
     */
    private void saveCutImages() {
        // processAllPages runs on a new thread (subscribeOn). doOnNext clears the cache on that
        // same thread. onItem runs on the main thread (observeOn). doOnSubscribe sits below
        // subscribeOn, so the loading dialog is shown on the thread that calls subscribe. If the
        // emitter is already disposed, it completes without emitting and no browser is opened.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                if (!emitter.isDisposed()) {
                    processAllPages();
                    emitter.onNext(true);
                } else {
                    emitter.onComplete();
                }
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                // 全部处理完之后，清空所有之前的缓存图片。
                BitmapCache2.clearAll();
            }
        }).compose(this.<Boolean>bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoadingDialog(R.string.processing);
            }
        }).subscribe(new GuardedSubscriber<Boolean>() {
            @Override
            public void onItem(Boolean item) {
                super.onItem(item);

                // CLEAR_TOP together with SINGLE_TOP brings an existing PictureBrowseActivity in
                // the task forward instead of stacking a new one. The two extras tell it that it
                // was opened from this screen.
                browseIntent = new Intent(getBaseContext(), PictureBrowseActivity.class);
                browseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                browseIntent.putExtra("isFromScanFragment", false);
                browseIntent.putExtra("PictureCutActivity", true);
                startActivity(browseIntent);

                finish();
            }

            // The loading dialog is dismissed when the subscriber marks the stream completed.
            @Override
            protected void markCompleted() {
                super.markCompleted();

                dismissDialog();
            }
        });
    }

    /**
     * Handles every page in list order and writes or deletes its ".cut" and ".cut.effect" files in
     * the temp projects directory according to its corners. The displayed page is not needed: each
     * page is decoded again at full size.
     */
    private void processAllPages() {
        int count = MyApplication.scanProject.list.size();
        // Remembers the bitmap on screen so the recycle after the loop cannot free an image the
        // switcher still draws.
        Bitmap shownBitmap = bitmap;
        for (int i = 0; i < count; i++) {
            // Each page has its own try block, so an exception on one page only prints a stack
            // trace and the loop goes on to the next.
            try {
                //保存切边界并渲染
                BitmapCache2.clearAll();

                ScanProjectItemInfo item = MyApplication.scanProject.list.get(i);
                String filename = item.path;
                sourceFile = new File(filename);
                // A page with no pfsMdy goes to the last branch, which removes any earlier cut
                // results for it.
                if (item.pfsMdy != null) {
                    if (sourceFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The source is decoded, not the effect copy, so the ".cut" file is built
                        // from the unfiltered image.
                        bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(),
                                options);
                    } else {
                        continue;
                    }

                    // The corners were set on the rotated preview, so the source is rotated by the
                    // same degree before warping. A page whose rotated bitmap is null is skipped
                    // and its existing cut files are left as they are.
                    bitmap = ImageTool.rotateBitmap(bitmap, item.degree);

                    if (bitmap == null) {
                        continue;
                    }

                    Logger.t(getClass().getSimpleName()).e(":" + item.pfsMdy[0].x + "  :" + item.pfsMdy[0].y);
                    Logger.t(getClass().getSimpleName()).e(":" + item.pfsMdy[1].x + "  :" + item.pfsMdy[1].y);
                    Logger.t(getClass().getSimpleName()).e(":" + item.pfsMdy[2].x + "  :" + item.pfsMdy[2].y);
                    Logger.t(getClass().getSimpleName()).e(":" + item.pfsMdy[3].x + "  :" + item.pfsMdy[3].y);

                    Point[] pfs = new Point[4];
                    // Adding 0.5 before the int cast rounds non-negative coordinates to the
                    // nearest pixel. For example, 999.6 becomes 1000 and 999.4 becomes 999.
                    pfs[0] = new Point((int) (item.pfsMdy[0].x + 0.5), (int) (item.pfsMdy[0].y + 0.5));
                    pfs[1] = new Point((int) (item.pfsMdy[1].x + 0.5), (int) (item.pfsMdy[1].y + 0.5));
                    pfs[2] = new Point((int) (item.pfsMdy[2].x + 0.5), (int) (item.pfsMdy[2].y + 0.5));
                    pfs[3] = new Point((int) (item.pfsMdy[3].x + 0.5), (int) (item.pfsMdy[3].y + 0.5));

                    //判断是否切边框是全图，全图就视为没有切边
                    if (pfs[0].x == 0 && pfs[0].y == 0 && pfs[1].x == bitmap.getWidth() && pfs[1].y == 0
                            && pfs[2].x == bitmap.getWidth() && pfs[2].y == bitmap.getHeight()
                            && pfs[3].x == 0 && pfs[3].y == bitmap.getHeight()) {
                        // Rounded corners that match the bitmap frame exactly, e.g. (0,0),
                        // (1000,0), (1000,1500), (0,1500) for a 1000x1500 bitmap, set isCutMdy to
                        // 2, which the code handles as uncropped.
                        item.isCutMdy = 2;
                    } else {
                        if (item.pfsMdy[0].x == item.pfs[0].x
                                && item.pfsMdy[0].y == item.pfs[0].y
                                && item.pfsMdy[1].x == item.pfs[1].x
                                && item.pfsMdy[1].y == item.pfs[1].y
                                && item.pfsMdy[2].x == item.pfs[2].x
                                && item.pfsMdy[2].y == item.pfs[2].y
                                && item.pfsMdy[3].x == item.pfs[3].x
                                && item.pfsMdy[3].y == item.pfs[3].y) {
                            // Corners equal to item.pfs, compared as raw floats without rounding,
                            // give 0. Any difference gives 1, the only value that writes files
                            // below.
                            item.isCutMdy = 0;
                        } else {
                            item.isCutMdy = 1;
                        }
                    }

                    // The four values are edge lengths, despite their names: minX is the top edge
                    // 0→1, minY the bottom edge 2→3, maxX the right edge 1→2, and maxY the left
                    // edge 3→0.
                    if (item.isCutMdy == 1) {// 有切边的时候才存储
                        int minX, minY, maxX, maxY;
                        minX = (int) Math.pow(Math.pow((item.pfsMdy[1].x - item.pfsMdy[0].x), 2)
                                + Math.pow((item.pfsMdy[1].y - item.pfsMdy[0].y), 2), 0.5);
                        minY = (int) Math.pow(Math.pow((item.pfsMdy[3].x - item.pfsMdy[2].x), 2)
                                + Math.pow((item.pfsMdy[3].y - item.pfsMdy[2].y), 2), 0.5);
                        maxX = (int) Math.pow(Math.pow((item.pfsMdy[2].x - item.pfsMdy[1].x), 2)
                                + Math.pow((item.pfsMdy[2].y - item.pfsMdy[1].y), 2), 0.5);
                        maxY = (int) Math.pow(Math.pow((item.pfsMdy[0].x - item.pfsMdy[3].x), 2)
                                + Math.pow((item.pfsMdy[0].y - item.pfsMdy[3].y), 2), 0.5);
                        // Skips pages with a zero-length edge, which would otherwise divide by
                        // zero in the ratios below.
                        if (minX > 0 && minY > 0 && maxX > 0 && maxY > 0) {
                            // Each pair of opposite edges is reduced to shorter² / longer, using
                            // integer division. For example, top 800 and bottom 600 give
                            // 600*600/800 = 450 as the width. Right 1200 and left 1000 give
                            // 1000*1000/1200 = 833 as the height, so the output size is 450x833.
                            if (minX > minY) {
                                minX = minY * minY / minX;
                            } else {
                                minX = minX * minX / minY;
                            }

                            if (maxX > maxY) {
                                maxY = maxY * maxY / maxX;
                            } else {
                                maxY = maxX * maxX / maxY;
                            }
                            IntPoint maxSize = new IntPoint(minX, maxY);
                            // The rotated source is warped to maxSize using the float corners. The
                            // result is then rotated by -degree, so the saved file has the same
                            // orientation as the source file.
                            Bitmap cutedBitmap = ImageTool.correctPerspective(bitmap, maxSize,
                                    item.pfsMdy, ImageTool.ProcessQualityType.ProcessQualityTypeHigh);

                            // 还原旋转角度
                            cutedBitmap = ImageTool.rotateBitmap(cutedBitmap, -item.degree);
                            //保存
                            cutFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".cut");
                            // The crop is saved as a quality-80 JPEG at <temp>/<source name>.cut.
                            // The finally block closes the stream even if compress throws.
                            FileOutputStream cutOut = new FileOutputStream(cutFile);
                            try {
                                cutedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, cutOut);
                            } finally {
                                cutOut.close();
                            }

                            //滤镜处理后的切图
                            cutEffectFile = new File(cutFile.getAbsoluteFile() + ".effect");

                            // The filtered image to crop is chosen this way: when type equals
                            // typeMdy, the ".effect" beside the source; when typeMdy is 1282 or
                            // 1283, the ".effect" in the temp directory. Any other typeMdy leaves
                            // it null, so no ".cut.effect" is written and an existing one is kept.
                            effectFile = null;
                            if (item.type == item.typeMdy) {
                                String _filename = item.path + ".effect";
                                effectFile = new File(_filename);

                            } else if (item.typeMdy == 1282
                                    || item.typeMdy == 1283) {
                                effectFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".effect");

                            }

                            // The effect image gets the same size and corners as the source crop
                            // and is rotated back the same way. It is written to cutFile's path
                            // plus ".effect", the same <temp>/<name>.cut.effect path the delete
                            // branches remove.
                            if (effectFile != null && effectFile.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 1;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                bitmap = BitmapFactory.decodeFile(effectFile.getAbsolutePath(),
                                        options);
                                cutedBitmap = ImageTool.correctPerspective(bitmap, maxSize,
                                        item.pfsMdy, ImageTool.ProcessQualityType.ProcessQualityTypeHigh);

                                // 还原旋转角度
                                cutedBitmap = ImageTool.rotateBitmap(cutedBitmap, -item.degree);
                                //保存
                                FileOutputStream cutEffectOut = new FileOutputStream(cutEffectFile);
                                try {
                                    cutedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, cutEffectOut);
                                } finally {
                                    cutEffectOut.close();
                                }
                            }
                        }
                    } else {
                        // isCutMdy 0 or 2 means no crop is kept, so any stale ".cut" and
                        // ".cut.effect" from an earlier save are removed.
                        cutFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".cut");
                        if (cutFile.exists()) {
                            cutFile.delete();
                        }

                        cutEffectFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".cut.effect");
                        if (cutEffectFile.exists()) {
                            cutEffectFile.delete();
                        }
                    }
                } else {
                    // delete the cutting result.
                    cutFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".cut");
                    // Deletes in the same way as the uncropped case above, because the page has no
                    // corners at all.
                    if (cutFile.exists()) {
                        cutFile.delete();
                    }

                    cutEffectFile = new File(AppDirectories.getTempProjectsDir(), sourceFile.getName() + ".cut.effect");
                    if (cutEffectFile.exists()) {
                        cutEffectFile.delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // After the loop, the field holds the last bitmap decoded. It is recycled only if it
        // differs from the on-screen bitmap. If no page was decoded, it still is that bitmap and
        // is kept.
        if (bitmap != null && bitmap != shownBitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * ViewSwitcher calls the factory once for each of its two children, so the switcher holds two
     * CutImageViews that take turns being shown. Each is black-backed, fills the frame, fits the
     * bitmap centered, and has 20dp of padding on every side.
     */
    @Override
    public View makeView() {
        Logger.t(getClass().getSimpleName()).e("PictureCutActivity.makeView...");
        CutImageView view = new CutImageView(this);
        view.setBackgroundColor(0xFF000000);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int padding = (int) (ScreenUtils.getDensity(this) * 20);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * The bitmap cache is dropped whenever the screen loses the foreground, as it also is on
     * create and after a save.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 清空内存
        BitmapCache2.clearAll();
    }
}
