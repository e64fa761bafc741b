package com.briribex.pdfreader.screen.home.presenter2;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.view.activity.OCRCameraActivity;
import com.briribex.pdfreader.utils.file.FileUtils;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * OCR拍照相关的业务逻辑操作
 */
public class OcrCameraPresenter extends BasePresenter<OCRCameraActivity> {

    private byte[] imageBytes;
    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public byte[] getImageBytes(){
        return imageBytes;
    }

    /**
     * 从相册中选取图片
     */
    private Observable<byte[]> buildImageObservable(Intent intent) throws Exception{
        return Observable.just(intent)
                .filter(OcrCameraPresenter::hasImageData)
                .map(this::readImageBytes)
                .filter(OcrCameraPresenter::hasBytes)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Deferring means the intent is read only when subscribed, and any exception from building the
     * chain reaches the subscriber as an error.
     */
    public Observable<byte[]> loadImageFromIntent(Intent intent){
        //延时执行的Observable
        return Observable.defer(() -> buildImageObservable(intent));
    }

    private static boolean hasImageData(Intent intent) throws Exception{
        return (intent != null) && (intent.getData() != null);
    }

    private byte[] readImageBytes(Intent intent) throws Exception{
        String path = "";
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith("content://")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            try {
                // A null cursor or one with no rows also leaves path empty.
                if (cursor == null || cursor.getCount() < 1) {
                    path = "";
                } else {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read.
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
            } finally {
                // Closed in finally so the cursor is released even if the column lookup throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        byte[] byteArray = null;
        if (!TextUtils.isEmpty(path)) {
            // A read failure is printed and swallowed, producing the empty-array result below.
            try {
                byteArray = FileUtils.readFileBytes(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty array instead of null, because an RxJava 2 map function may not return null;
        // the next filter then drops it.
        return byteArray != null ? byteArray : new byte[0];
    }

    private static boolean hasBytes(byte[] bytes) throws Exception{
        return (bytes != null) && (bytes.length > 0);
    }

    @Override
    public void initData() {

    }

    @Override
    public void detachView() {
        super.detachView();
        imageBytes = null;
    }
}
