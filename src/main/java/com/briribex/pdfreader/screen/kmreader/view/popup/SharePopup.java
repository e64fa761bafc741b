/*
 * Shows a full-screen share sheet that offers to share pages as images or to send the whole
 * exported PDF. Picture sharing closes the sheet and opens SharePageFragment in the reader's
 * content container. PDF sharing runs an RxJava chain that clears the cache directory, checks that
 * the export file exists, copies it into the cache if it lies outside the app's shareable folders,
 * and passes it to AppUtils2.shareFile. A "new" tag stays visible until picture sharing has been
 * used once, which a boolean preference records.
 */
package com.briribex.pdfreader.screen.kmreader.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.kmreader.view.activity.ProReaderActivity;
import com.briribex.pdfreader.screen.kmreader.view.listener.AnnotationCallback;
import com.briribex.pdfreader.screen.kmreader.view.listener.MarkerPenCallback;
import com.briribex.pdfreader.screen.share.SharePageFragment;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.PrefsHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.api.request.RxTransformers;

public class SharePopup extends BasePopupWindow implements View.OnClickListener, MarkerPenCallback {
    //region 属性

    private View anchorView;
    private LinearLayout shareImageItem;
    private LinearLayout sharePdfItem;
    /**
     * Background area of the layout; a tap on it dismisses the sheet.
     */
    private View outsideView;
    private ImageView newTagView;

    //endregion 属性

    //region 生命周期

    public SharePopup(Context context, View target) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        anchorView = target;
    }

    public void show(int marginTop) {
        if (shareImageItem != null) {
            // The delayed update is skipped when findViews has not bound the views yet; otherwise,
            // after 300 ms, the reader's static flags mark a popup as shown and turn touch off.
            shareImageItem.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProReaderActivity.isPopupShown = true;
                    ProReaderActivity.isTouchEnabled = false;
                }
            }, 300);
        }
        // Dims the host window to 40% alpha; the context must be an Activity.
        setWindowAlpha((Activity) context, 0.4f);
        showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.popupwindow_pdf_share_layout, null);
    }

    @Override
    protected void bindListeners() {
        shareImageItem.setOnClickListener(this);
        sharePdfItem.setOnClickListener(this);
        outsideView.setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        shareImageItem = (LinearLayout) contentView.findViewById(R.id.id_share_ll_pic);
        sharePdfItem = (LinearLayout) contentView.findViewById(R.id.id_share_ll_pdf);
        outsideView = contentView.findViewById(R.id.id_share_outside);
        newTagView = (ImageView) contentView.findViewById(R.id.id_share_new_tv);

        //获取是否已经显示过新提示
        boolean isNewShownBefore = PrefsHelper.getInstance().getBooleanWithDefault(context, "app.pref", "share_img_new_show", false);
        // The preference defaults to false, so the tag stays visible until the picture-share click
        // stores true.
        newTagView.setVisibility(isNewShownBefore ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.id_share_ll_pic:
                // The sheet is dismissed before the fragment opens, and the preference write
                // afterwards hides the tag the next time the views are found; the cast requires an
                // MvpActivity context.
                dismiss();
                //打开分享图片页面
                SharePageFragment.show(((MvpActivity) context).getSupportFragmentManager(), R.id.id_reader_fragment_content);
                PrefsHelper.getInstance().putBoolean2(context, "app.pref", "share_img_new_show", true);
                break;
            case R.id.id_share_ll_pdf:
                // The sheet is not dismissed on this tap; the share chain closes it when it
                // finishes.
                sharePdf();
                break;
            case R.id.id_share_outside:
                dismiss();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    //endregion 生命周期

    //region 私有方法

    private void sharePdf() {
        //分享 PDF
        Observable.just(new File(ViewerSettings.exportPath))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .doOnSubscribe(disposable -> clearCache(disposable))
                .filter(file -> isExisting(file))
                .map(file -> toShareableFile(file))
                .filter(file -> isNonNull(file))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxTransformers.schedulersTransformer())
                .subscribe(new GuardedSubscriber<File>() {
                    @Override
                    public void onItem(File item) {
                        // Reached only with a file that passed the existence and null filters; it
                        // is shared with the application/pdf MIME type and the localized share
                        // title.
                        super.onItem(item);
                        AppUtils2.shareFile(SharePopup.this.context, SharePopup.this.context.getString(R.string.fileManager_share), "application/pdf", item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Exceptions thrown by the chain's steps end up here and are shown as a
                        // toast with the exception's message.
                        ToastUtils.showToast(SharePopup.this.context, e.getMessage());
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // The only place the sheet closes after a PDF share, once the chain
                        // reaches markCompleted.
                        SharePopup.this.dismiss();
                    }
                });
    }

    /**
     * Called from the chain's doOnSubscribe, so the whole cache directory is deleted when the
     * share starts, before the export file is checked or copied into that same folder.
     */
    private void clearCache(Disposable disposable) throws Exception {
        FileUtils.deleteFileWithChildren(new File(StoragePaths.getCacheDirectory(context)), true);
    }

    /**
     * Used as a filter: a missing export file is dropped, onItem is never called and nothing is
     * shared.
     */
    private static boolean isExisting(File file) throws Exception {
        return null != file && file.exists();
    }

    /**
     * 将文件复制到sharable路径中。
     *
     * @param file the file to copy
     */
    private File toShareableFile(File file) throws Exception {
        //已在可分享的目录中则直接使用
        String filePath = file.getAbsolutePath();
        // Files already under external storage, the cache directory or the files directory are
        // shared where they are; any other file is copied into the cache directory and the copy is
        // shared.
        if (filePath.startsWith(StoragePaths.getExternalStorageRoot()) ||
                filePath.startsWith(StoragePaths.getCacheDirectory(context)) ||
                filePath.startsWith(StoragePaths.getFilesDirectory(context, null))) {
            return file;
        }
        return FileUtils.copyFileToFolder(file, new File(StoragePaths.getCacheDirectory(context)));
    }

    /**
     * Filter after toShareableFile: a null result is dropped, so onItem only receives non-null
     * files.
     */
    private static boolean isNonNull(File file) throws Exception {
        return null != file;
    }

    //endregion 私有方法

    @Override
    public MarkerPenCallback setAnnotationCallback(AnnotationCallback annotationCallback) {
        return null;
    }
}
