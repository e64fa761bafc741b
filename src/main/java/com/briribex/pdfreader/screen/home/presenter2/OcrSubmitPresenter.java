/*
 * Drives the OCR submit screen: it loads the chosen image record, lets the user pick output format
 * and languages, and submits the image for OCR conversion. initData reads the record id from the
 * intent, shows its thumbnail and reads its file bytes. It fetches supported types to fill in
 * balance, default format, price and languages, then posts "ocr_send_imgbytes"; bytes arriving as
 * "ocr_imgbytes_sended" replace imageBytes and the thumbnail. submitOcrTask uploads imageBytes,
 * submits a conversion built from the upload result with languageCode and outputFormat, and saves
 * the returned file details to the local record. A failed submission deletes that record.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.config.GlideHelper;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.screen.dialog.OcrLanguageDialog;
import com.briribex.pdfreader.screen.home.presenter.OcrUploadPresenter;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;
import briribex.kmdatacenter.util.NetworkUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import briribex.kmdatacenter.action.ConvertTaskRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.OcrLanguageBean;
import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import briribex.kmdatacenter.bean.response.ConvertSubmitSuccessResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;

import org.litepal.LitePal;

public class OcrSubmitPresenter extends BasePresenter<OCRSubmitActivity> {

    /**
     * Upload helper that also keeps the current record, read through getCurrentOcrImg by every
     * later step of the submit chain.
     */
    private OcrUploadPresenter ocrModel;
    /**
     * Read from the record's file in initData and replaced when the "ocr_imgbytes_sended" event
     * arrives; stays null if neither succeeds.
     */
    private byte[] imageBytes;
    private DBOcrImgBean ocrRecord;

    /**
     * Current language selection, passed back into the dialog so it opens with these marked.
     */
    private List<OcrLanguageBean> languages;
    private String languageCode;
    /**
     * Defaults to the first output type for source "jpg" and is sent as the conversion target.
     */
    private String outputFormat;

    @Override
    public void initData() {
        Intent intent = getView().getIntent();
        if (intent != null) {
            // The id is a string extra parsed as an int; an absent or empty value skips the
            // thumbnail and the byte read.
            String id = intent.getStringExtra("db_id");
            if (!TextUtils.isEmpty(id)) {
                ocrRecord = LitePal.find(DBOcrImgBean.class, Integer.parseInt(id));
                //显示缩略图
                GlideHelper.withActivity(getView()).asBitmap()
                        .load(new File(ocrRecord.getLocalabsolutepath()))
                        .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(40))
                        .placeholder(R.drawable.ocr_pic_file)
                        .error(R.drawable.ocr_pic_file)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .override(77, 95)
                        .centerCrop()
                        .into(getView().thumbView);
                //将图片以字节数组的形式读取出来
                try {
                    imageBytes = FileUtils.readFileBytes(ocrRecord.getLocalabsolutepath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ocrModel = new OcrUploadPresenter();

        //填充默认的数据
        ocrModel.fetchSupportTypes(mContext.getApplicationContext())
                .filter(this::isResponseReady)
                .compose(getView().bindToLifecycle())
                .subscribe(new GuardedSubscriber<BaseResponse>() {
                    @Override
                    public void onItem(BaseResponse response) {
                        super.onItem(response);
                        try {
                            // Response codes count as success when the part before the first comma
                            // is "0", e.g. "0,ok"; the same rule is used throughout this class.
                            if ("0".equals(response.getCode().split(",")[0])) {
                                // Balance comes from the stored member bean, not from this
                                // response.
                                String credits = String.valueOf(AppPrefs.getMemberBean().getPoints());
                                //显示余额
                                getView().setHasCreditsText(credits);
                                //显示默认的输出格式
                                List<String> outTypes = ocrModel.getOutputTypes("jpg");
                                // Defaults are for source "jpg": first output format and the first
                                // convert type's price, truncated to int, e.g. 12.5 shows "12".
                                outputFormat = outTypes.get(0);
                                String price = String.valueOf((int) (((OcrOrConvertSupportTypesBean) ocrModel.getConvertTypes().get(0)).getPrice()));
                                getView().setNeedCreditsText(price);
                                getView().setOutputText(outputFormat);
                                //显示默认的语言选项
                                languageCode = ocrModel.getDefaultLangCodes();
                                languages = ocrModel.getSelectedLanguages();
                                getView().setLanguageText(ocrModel.getDefaultLanguageTitles());
                            }
                        } catch (Exception e) {
                            // Any failure while filling defaults is only printed, leaving the
                            // previous texts on screen.
                            e.printStackTrace();
                        }
                    }
                });
        // Posted after the request starts; OcrCropPresenter answers with bytes tagged
        // "ocr_imgbytes_sended", handled in onMessageEvent.
        EventBusHelper.getInstance().post(new MessageEvent<>("ocr_send_imgbytes", "send_imgbytes"));
    }

    private boolean isResponseReady(BaseResponse response) throws Exception {
        return isViewAttached();
    }

    /**
     * 选择输出格式
     */
    public void chooseFormat() {
        if (isViewAttached()) {
            try {
                //先获取所有支持的输出格式
                List<String> outTypes = ocrModel.getOutputTypes("jpg");
                ConfirmDialogHelper.showChoiceDialog(getView().getSupportFragmentManager(),
                        "", outTypes.toArray(new String[outTypes.size()]),
                        index -> {
                            // The index points into the same list shown in the dialog, so the
                            // chosen label and its price lookup stay in step.
                            onFormatSelected(outTypes, index);
                        }, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onFormatSelected(List<String> formats, Integer index) {
        outputFormat = formats.get(index);
        //显示输出格式
        getView().setOutputText(outputFormat);
        //根据输出格式显示新的积分需求
        int price = (int) ocrModel.findConvertType("jpg", outputFormat).getPrice();
        getView().setNeedCreditsText(String.valueOf(price));
    }

    /**
     * 选择语言
     */
    public void chooseLanguage() {
        if (isViewAttached()) {
            try {
                OcrLanguageDialog.newInstance(ocrModel.getOcrLanguages(), languages, true,
                        (languageCode, languageTitle, languages) -> {
                            onLanguageSelected(languageCode, languageTitle, languages);
                        })
                        .show(getView().getSupportFragmentManager(), "OcrLanguageDialogFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onLanguageSelected(String languageCode
            , String languageTitle, List<OcrLanguageBean> languages) {
        if (isViewAttached()) {
            // The dialog result is applied through runOnUiThread so the view text and the fields
            // change on the UI thread together.
            getView().runOnUiThread(
                    () -> applyLanguage(languageTitle, languages, languageCode)
            );
        }
    }

    private void applyLanguage(String languageTitle, List<OcrLanguageBean> languages, String languageCode) {
        getView().setLanguageText(languageTitle);
        this.languages = languages;
        this.languageCode = languageCode;
    }


    /**
     * 提交OCR任务
     */
    public void submitOcrTask(String fileName) {
        // Steps in order: readiness and network check, upload, response check, conversion submit,
        // check, local save, then results on the main thread; any failed filter ends the chain
        // with no item, so onItem never runs.
        Observable.just(ocrModel)
                .filter(this::isReadyToSubmit)
                .flatMap(ocrUploadPresenter -> requestUpload(fileName, ocrUploadPresenter))
                .filter(this::isResponseValid)
                .flatMap(this::uploadConvertTask)
                .filter(this::isValidForConvert)
                .doOnNext(this::saveConvertResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                //显示正在处理
                .doOnSubscribe(this::showProcessing)
                .subscribe(new GuardedSubscriber<BaseResponse<ConvertSubmitSuccessResponse>>() {
                    @Override
                    public void onItem(BaseResponse<ConvertSubmitSuccessResponse> bean) {
                        super.onItem(bean);
                        // On success the list is refreshed through "ocr_list_refresh" and the
                        // screen closes after 1 s; any other code deletes the local record with no
                        // callback.
                        if ("0".equals(bean.getCode().split(",")[0])) {
                            //提交成功
                            ToastUtils.showToast(mContext, R.string.ocr_submit_success);
                            //提交成功,刷新OCR列表
                            EventBusHelper.getInstance().post(new MessageEvent<>("ocr_list_refresh", ""));
                            //延时关闭当前界面
                            if (isViewAttached()) {
                                getView().handler.postDelayed(this::closeView, 1000);
                            }
                        } else {
                            //提交失败，删除本地存储
                            OcrImageDao.deleteImageAsync(ocrModel.getCurrentOcrImg(), null);
                        }
                    }

                    private void closeView() {
                        getView().finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors, including a non-success upload code, delete the record; the
                        // failure toast shows only when the delete callback reports 1.
                        super.onError(e);
                        //提交失败，删除本地存储
                        OcrImageDao.deleteImageAsync(ocrModel.getCurrentOcrImg(), this::handleUpdateResult);
                    }

                    private void handleUpdateResult(int result) {
                        if (1 == result) {
                            ToastUtils.showToast(mContext, R.string.ocr_submit_failed);
                        }
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        // The loading dialog is dismissed when the subscriber marks the stream
                        // completed.
                        if (isViewAttached()) {
                            getView().dismissDialog();
                        }
                    }
                });
    }

    private boolean isReadyToSubmit(OcrUploadPresenter ocrUploadPresenter) throws Exception {
        // The parameter is ignored; the field is checked instead.
        return (ocrModel != null) && isViewAttached() && NetworkUtils.isNetworkAvailable(mContext);
    }

    private Observable<BaseResponse<UploadFileResponse>> requestUpload(String fileName, OcrUploadPresenter ocrUploadPresenter)
            throws Exception {
        // Uploads the current imageBytes together with the record loaded in initData.
        return ocrModel.uploadImage(mContext, imageBytes, fileName, ocrRecord);
    }

    private boolean isResponseValid(BaseResponse response) throws Exception {
        return (response != null) && (ocrModel != null);
    }

    private Observable<BaseResponse<ConvertSubmitSuccessResponse>> uploadConvertTask(BaseResponse baseResponse) throws Exception {
        String code = baseResponse.getCode();
        // After a successful upload the record's download link is saved asynchronously and a
        // one-file body is built from the upload's link, size and id, source "jpg", the chosen
        // format and language, and the record's original name.
        if ("0".equalsIgnoreCase(code.split(",")[0])) {
            UploadFileResponse uploadFileResponse = (UploadFileResponse) baseResponse.getData();
            try {
                //上传成功,启动转换,返回转换结果
                DBOcrImgBean ocrImg = ocrModel.getCurrentOcrImg();
                ocrImg.setOriginaldownlink(uploadFileResponse.getDownload_link());
                OcrImageDao.updateImageAsync(ocrModel.getCurrentOcrImg(), OcrSubmitPresenter::logUpdateResult);

                ConvertFileBody.ConvertFileBean convertFileBean =
                        new ConvertFileBody.ConvertFileBean(languageCode,
                                uploadFileResponse.getDownload_link()
                                , uploadFileResponse.getSize(), "jpg", outputFormat
                                , uploadFileResponse.getId(), ocrImg.getOriginal_filename()
                                , "android");
                List<ConvertFileBody.ConvertFileBean> convertFileBeans = new ArrayList<>();
                convertFileBeans.add(convertFileBean);
                ConvertFileBody convertFileBody = new ConvertFileBody(convertFileBeans);
                convertFileBody.setVersion_code(20415082L);
                return ConvertTaskRepository.getInstance(
                        MyApplication.getInstance()).submitConvertFile(
                        AppPrefs.getLoginToken(), convertFileBody);
            } catch (Exception e) {
                // Any exception while building the request becomes an error carrying its message,
                // which reaches onError and deletes the record.
                return Observable.error(new Throwable(e.getMessage()));
            }

        } else {
            //服务器异常
            return Observable.error(new Throwable("server error! code: " + code));
        }
    }

    private static void logUpdateResult(int result) {
        if (result == 1) {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据更新成功01");
        } else {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据更新失败01");
        }
    }

    private boolean isValidForConvert(BaseResponse response) throws Exception {
        return (response != null) && isViewAttached() && (ocrModel != null);
    }

    private void saveConvertResult(BaseResponse response) throws Exception {
        String code = response.getCode();
        // Only the first mission file is read, matching the single file sent in the request.
        if ("0".equals(code.split(",")[0])) {
            //转换提交成功,在本地保存转换结果信息
            ConvertSubmitSuccessResponse.MissionBean.MissionFilesBean fileBean =
                    ((ConvertSubmitSuccessResponse) response.getData()).getMission().getMission_files().get(0);
            if (ocrModel != null) {
                DBOcrImgBean ocrImg = ocrModel.getCurrentOcrImg();
                ocrImg.setConvertedsuccesspath(fileBean.getFile_link());
                ocrImg.setUuid(fileBean.getFilename());
                ocrImg.setStatus(fileBean.getStatus());
                ocrImg.setSource_type(fileBean.getSource_type());
                ocrImg.setTarget_type(fileBean.getTarget_type());
                ocrImg.setSize((float) fileBean.getSize());
                ocrImg.setCreated_at(fileBean.getCreated_at());
                ocrImg.setOcr_code(fileBean.getOcr_code());
                ocrImg.setSingle_mid(fileBean.getSingle_mid());
                OcrImageDao.updateImageAsync(ocrImg, OcrSubmitPresenter::logSaveResult);
            }
        } else {
            // A non-success conversion code deletes the record here, before onItem also sees that
            // code.
            OcrImageDao.deleteImageAsync(ocrModel.getCurrentOcrImg(), null);
        }
    }

    private static void logSaveResult(int result) {
        if (result == 1) {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据更新成功02");
        } else {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据更新失败02");
        }
    }

    private void showProcessing(Disposable disposable) throws Exception {
        //显示正在处理
        getView().showLoadingDialog(R.string.ocr_submit_proccing);
        //埋点统计
        AnalyticsTracker.getInstance().sendEvent(this.getClass(), "17PDF_OCR", "BtnClick_submit", "onSubmitOcrTask");
        // This only warns; isReadyToSubmit is what actually stops the chain without a network.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, R.string.login_check_net);
        }
    }

    public void onMessageEvent(MessageEvent event) {
        if ("ocr_imgbytes_sended".equalsIgnoreCase(event.getTag())) {
            try {
                if (isViewAttached()) {
                    // Decoding errors such as a null payload are caught and printed, leaving the
                    // thumbnail as it was.
                    imageBytes = (byte[]) event.getEvent();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    getView().setThumbnail(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        // All shared state is cleared; the chain's filters check ocrModel for null so late results
        // are dropped.
        imageBytes = null;
        ocrRecord = null;
        languages = null;
        ocrModel = null;
    }
}
