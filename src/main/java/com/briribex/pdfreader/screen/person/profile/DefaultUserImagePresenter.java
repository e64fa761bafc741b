/*
 * Lets the user pick an avatar from a list and saves the chosen image as a local PNG, then returns
 * its path to the calling activity. initData creates an AvatarListPresenter and asks it to load
 * avatars, and showUserImages forwards the fetched list to the view. saveUserImage downloads the
 * image on a new thread and writes it to a file made by buildImageFile. It then delivers the path
 * on the main thread, where the activity result is set and the screen closes.
 */
package com.briribex.pdfreader.screen.person.profile;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;

import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.person.presenter.AvatarListPresenter;
import com.briribex.pdfreader.screen.person.view.DefaultUserImageActivity;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;

public class DefaultUserImagePresenter extends BasePresenter<DefaultUserImageActivity> {

    AvatarListPresenter model;

    @Override
    public void initData() {
        model = new AvatarListPresenter(this);
        model.loadAvatars();
    }

    /**
     * Does nothing unless the view is attached and the storage write permission is granted.
     */
    public void saveUserImage(String url) {
        if (!isViewAttached()) {
            return;
        }
        boolean hasPermission = PermissionChecker.getInstance().checkPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            return;
        }
        // The download and file write run on a new thread; the lifecycle binding disposes the
        // stream when the activity is destroyed, and the filter drops the path if the view has
        // detached in the meantime.
        Observable.create(e -> {
            if (!e.isDisposed()) {
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    // Integer.MIN_VALUE for both sizes is Glide's original-size value, and get()
                    // blocks this worker thread until the bitmap is ready.
                    Bitmap bitmap = GlideHelper.withActivity(getView()).asBitmap().load(url).submit(
                            Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    // If external storage is not mounted the path is empty, the FileOutputStream
                    // constructor throws, and the error reaches onError.
                    String path = buildImageFile("UserImage", String.valueOf
                            (System.currentTimeMillis()));
                    fos = new FileOutputStream(path);
                    // The bitmap is encoded to PNG in memory first and then written to the file in
                    // a single call.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    e.onNext(path);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.onError(ex);
                } finally {
                    try {
                        if (fos != null) fos.close();
                        if (baos != null) baos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        e.onError(ex);
                    }
                }
            }
            e.onComplete();
        }).compose(getView().bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(o -> canProceed((String) o))
                .subscribe(new GuardedSubscriber() {
                    @Override
                    public void onNext(Object path) {
                        onSaved((String) path);
                    }

                    public void onSaved(String path) {
                        super.onNext(path);
                        Logger.d((Object) ("图片保存成功" + path));
                        Intent intent = new Intent();
                        intent.putExtra("filepath", path);
                        // The caller receives result code 100 with the saved path under
                        // "filepath"; the activity then closes.
                        getView().setResult(100, intent);
                        getView().finish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Logger.d((Object) ("图片保存失败" + throwable.getMessage()));
                    }
                });
    }

    private boolean canProceed(String path) throws Exception {

        return isViewAttached();
    }

    /**
     * Creates the album folder one level deep with mkdir under the thumbnail directory, plus an
     * empty file named after the timestamp. For example, album "UserImage" with timestamp "123"
     * gives .../UserImage/123.png. Returns an empty string when external storage is not mounted.
     */
    public String buildImageFile(String albumName, String timeStamp) throws IOException {
        File imageFile;
        if (StoragePaths.isExternalStorageMounted()) {
            File album = new File(AppDirectories.getThumbnailDir(), albumName);
            if (!album.exists()) {
                album.mkdir();
            }
            imageFile = new File(album, timeStamp + ".png");
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            return imageFile.getAbsolutePath();
        }
        return "";
    }

    public void showUserImages(BaseResponse<List<RequestUserImageResponse>> userImages) {
        if (isViewAttached()) {
            getView().showImages(userImages);
        }
    }
}
