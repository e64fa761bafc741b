/*
 * Hands the held image bytes to the OCR submit screen over the event bus. When an
 * "ocr_send_imgbytes" event carrying "send_imgbytes" arrives while the view is attached, it posts
 * the bytes tagged "ocr_imgbytes_sended" on the view's handler and finishes the activity 500 ms
 * later. setImageBytes must be called first or null is sent.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.view.activity.OCRCropActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

/**
 * OCR图片裁剪相关的业务逻辑操作
 */
public class OcrCropPresenter extends BasePresenter<OCRCropActivity> {

    private byte[] imageBytes;

    @Override
    public void initData() {

    }

    public void setImageBytes(byte[] imageBytes){
        this.imageBytes = imageBytes;
    }

    @Override
    public void detachView() {
        super.detachView();
        imageBytes = null;
    }

    public void onMessageEvent(MessageEvent event) {
        if( "ocr_send_imgbytes".equalsIgnoreCase(event.getTag())
                && "send_imgbytes".equalsIgnoreCase((String)event.getEvent()) ){
            if (isViewAttached()){
                getView().handler.post(this::sendImageBytes);
                // The delay lets the bytes event go out before this screen closes.
                getView().handler.postDelayed(this::finishActivity, 500);
            }
        }
    }

    private void sendImageBytes(){
        EventBusHelper.getInstance().post(new MessageEvent<>("ocr_imgbytes_sended", imageBytes));
    }

    private void finishActivity(){
        getView().finish();
    }
}
