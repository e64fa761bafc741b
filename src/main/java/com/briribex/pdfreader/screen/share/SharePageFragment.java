/*
 * Renders the reader's current page to a JPEG, shows it in an image view and shares it. When the
 * view is created, loadThumbnail renders page currentPage of ViewerSettings.exportPath on an IO
 * thread and saves it under the app directory's "Output" folder. It then calls shareThumbnail
 * automatically, and the share button calls it again. thumbnailFile is shared state: it is written
 * on the IO thread, read by shareThumbnail and deleted in onDestroyView. The screen is kept on
 * while the view exists.
 */
package com.briribex.pdfreader.screen.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdf.tools.ImageTool;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.widget.floatbutton.FloatingActionButton;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.api.request.GuardedSubscriber;

/**
 * ShareFragment for share first page
 */

public class SharePageFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Set in onAttach and cleared in onDestroy; loadThumbnail reads currentPage from it.
     */
    private ProReaderActivity activity;

    private ImageView closeButton;//the close button
    private FloatingActionButton shareButton;//the share button
    private ImageView imageView;
    private File thumbnailFile;
    private ProgressBar progressBar;//loading bar


    /**
     * Passed to the page renderer as the requested size.
     */
    private final int thumbnailSize = 800;

    /**
     * Adds the fragment to the back stack, so the close button's popBackStack removes it; any
     * exception from the transaction is only printed.
     */
    public static void show(FragmentManager fm, int id) {
        try {
            SharePageFragment shareFragment = new SharePageFragment();
            // Add ShareFragment to Activity
            fm.beginTransaction()
                    .replace(id, shareFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ProReaderActivity, or this cast throws ClassCastException.
        activity = (ProReaderActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_page_layout, null);
        closeButton = (ImageView) view.findViewById(R.id.id_share_img_close);
        ImageTool.tintViewDrawable(getContext(), closeButton, R.drawable.ic_pop_close, R.color.black_30, R.color.color_text_blue);
        closeButton.setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.id_share_img);
        shareButton = (FloatingActionButton) view.findViewById(R.id.id_share_fab_share_btn);
        shareButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.id_share_progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThumbnail();
        // Reverted in onDestroyView unless the "screen_lock" preference is true.
        ScreenUtils.setKeepScreenOn(activity, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_share_fab_share_btn:
                shareThumbnail();
                break;
            case R.id.id_share_img_close:
                activity.getSupportFragmentManager()
                        .popBackStack();
                break;
        }
    }

    private void loadThumbnail() {
        // A single emission passes throttleFirst at once; the filter drops the work if onDestroy
        // has already cleared activity.
        Observable.just(activity)
                .throttleFirst(500, TimeUnit.SECONDS)
                .filter(activity -> SharePageFragment.this.activity != null)
                .doOnSubscribe(subscription -> {
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(activity -> {
                    File dir = new File(StoragePaths.getAppDirectory(), "Output");
                    if (!dir.exists()) FileUtils.ensureExists(dir,false);
                    // Example: authorName "Report.pdf" on page 3 gives "Output/Report3.jpg".
                    thumbnailFile = new File(dir,ViewerSettings.authorName.replace(".pdf", "")
                            +SharePageFragment.this.activity.currentPage+".jpg");
                    Bitmap bitmap = KMPDFFactory.getFirstPageBitmap(SharePageFragment.this.activity,
                            Uri.parse(ViewerSettings.exportPath), "", SharePageFragment.this.activity.currentPage, thumbnailSize, 0, true);

                    // The bitmap is written to disk before it is returned because shareThumbnail
                    // shares the file, not the bitmap.
                    FileUtils.saveBitmap(activity, bitmap, thumbnailFile);
                    return bitmap;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .filter(bitmap -> bitmap != null)// There must has a thumbnail file
                .doOnNext(pdf -> shareThumbnail())
                .subscribe(new GuardedSubscriber<Bitmap>() {
                    @Override
                    public void onItem(Bitmap item) {
                        super.onItem(item);
                        try {
                            imageView.setImageBitmap(item);

                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        ToastUtils.showText(getContext(), "缩列图生成失败！");
                        Logger.t(getClass().getSimpleName()).d(t.getMessage(), new Object[0]);
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // Close progress loading progress
                        activity.dismissDialog();
                    }
                });
    }

    /**
     * A missing or absent file is filtered out, so nothing is shared. A file outside external
     * storage, the cache directory and the files directory is copied into the cache directory
     * first; a null copy is dropped by the second filter.
     */
    private void shareThumbnail() {
        Observable.just(thumbnailFile)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(file -> file != null && file.exists())// There must has the thumbnail
                .map(file -> {
                    String filePath = file.getAbsolutePath();
                    if (!filePath.startsWith(StoragePaths.getExternalStorageRoot())
                            && !filePath.startsWith(StoragePaths.getCacheDirectory(getContext()))
                            && !filePath.startsWith(StoragePaths.getFilesDirectory(getContext(), null))) {
                        return FileUtils.copyFileToFolder(file, new File(StoragePaths.getCacheDirectory(getContext())));
                    }
                    return file;
                })
                .filter(file -> file != null)// There must has a temp file
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(subscription ->
                        AnalyticsTracker.getInstance().sendEvent(SharePageFragment.this.getClass(), "17PDF_Share", "BtnClick_pdf_page_share", "onSharePdfofImg"))
                .subscribe(new GuardedSubscriber<File>() {
                    @Override
                    public void onItem(File file) {
                        super.onItem(file);
                        String title = getString(R.string.fileManager_share);
                        AppUtils2.shareFile(getContext(), title, "image/jpg", file);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        ToastUtils.showText(getContext(), t.getMessage());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!AppDirectories.getPreferences().getBoolean("screen_lock", false)) {
            ScreenUtils.setKeepScreenOn(activity, false);
        }
        // Only the file in "Output" is deleted; any copy shareThumbnail placed in the cache
        // directory stays.
        if (thumbnailFile != null) {
            FileUtils.deleteFile(thumbnailFile);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing activity makes the filter in loadThumbnail stop work that starts after
        // destruction.
        activity = null;
    }
}
