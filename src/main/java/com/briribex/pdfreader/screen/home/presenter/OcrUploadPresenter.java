/*
 * Loads the server's OCR configuration and uploads images for OCR, keeping the parsed results in
 * fields for later lookups. fetchSupportTypes fills the input-to-output conversion map, the
 * language list and the default-language strings. Until a successful response has been parsed, the
 * getters and findConvertType return empty or null results. uploadImage writes the image bytes to
 * a cache file and saves a record of it through OcrImageDao as currentOcrImg. Only after that save
 * does it start the upload, passing that record's uuid.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.screen.home.presenter2.OcrSubmitPresenter;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.utils.file.CloseUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import briribex.kmdatacenter.action.OcrSupportTypeRepository;
import briribex.kmdatacenter.action.UploadFileRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.common.OcrLanguageBean;
import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;
import briribex.kmdatacenter.bean.response.OcrSupportTypeResponse;
import briribex.kmdatacenter.bean.response.UploadFileResponse;

public class OcrUploadPresenter {

    private List<OcrLanguageBean> ocrLanguages;
    private List<OcrOrConvertSupportTypesBean> convertSupportTypes;

    /**
     * Maps each input type to its distinct output types in response order. It is filled by
     * handleSupportTypesResponse and not cleared between responses, so entries from an earlier
     * successful response stay.
     */
    private ArrayMap<String, List<String>> inputToOutputTypes = new ArrayMap<>();
    /**
     * Record of the most recent upload, replaced by each saveAndUpload call; null until the first
     * upload reaches that step.
     */
    private DBOcrImgBean currentOcrImg;
    /**
     * Titles of the default languages joined with "/"; empty when no language is marked default.
     */
    private String defaultLanguageTitles = "";
    /**
     * Codes of the same default languages joined with ","; for example, codes en and fr give
     * "en,fr".
     */
    private String defaultLangCodes = "";

    /**
     * Holds the default languages from the last parsed response. getSelectedLanguages returns this
     * list itself, so callers share it and may change it.
     */
    private List<OcrLanguageBean> selectedLanguages = new ArrayList<>();

    /**
     * 请求并解析 OCR 支持类型, 以及语言种类
     */
    public Observable<BaseResponse> fetchSupportTypes(final Context appContext) {
        // Deferring builds the request at subscription time, so the login token is read then and
        // each subscription sends a new request.
        return Observable.defer(new Callable<ObservableSource<BaseResponse>>() {
            @Override
            public ObservableSource<BaseResponse> call() throws Exception {
                return requestSupportTypes(appContext);
            }
        });
    }

    private ObservableSource<BaseResponse> requestSupportTypes(final Context appContext) throws Exception {
        // doOnNext parses the response before it is emitted downstream, so the getters already
        // hold the new data when a subscriber receives it.
        return OcrSupportTypeRepository.getInstance().queryOcrSupportType(
                appContext,
                AppPrefs.getLoginToken(),
                "",
                "",
                true)
            .doOnNext(new Consumer<BaseResponse>() {
                @Override
                public void accept(BaseResponse baseResponse) throws Exception {
                    handleSupportTypesResponse(baseResponse);
                }
            })
            .compose(RxTransformers.<BaseResponse>schedulersTransformer());
    }

    private void handleSupportTypesResponse(BaseResponse baseResponse) throws Exception {
        // Only a code whose first comma-separated part is "0" is parsed. For example, "0,ok"
        // passes, while "1" returns early and leaves the earlier state untouched.
        if (!"0".equals(baseResponse.getCode().split(",")[0])) {
            return;
        }
        OcrSupportTypeResponse data = (OcrSupportTypeResponse) baseResponse.getData();
        convertSupportTypes = data.getConvert_types();

        // 输入到输出映射
        for (OcrOrConvertSupportTypesBean inOutItem : convertSupportTypes) {
            final String inputType = inOutItem.getInput_type();
            final String outType = inOutItem.getOutput_type();

            // A repeated input type gains only the output types it lacks. Rows (jpg,pdf),
            // (jpg,docx), (jpg,pdf) leave jpg mapped to [pdf, docx].
            if (inputToOutputTypes.containsKey(inputType)) {
                List<String> outTypes = inputToOutputTypes.get(inputType);
                if (!outTypes.contains(inOutItem.getOutput_type())) {
                    outTypes.add(inOutItem.getOutput_type());
                }
                continue;
            }

            List<String> outTypes = new ArrayList<>();
            outTypes.add(outType);
            inputToOutputTypes.put(inputType, outTypes);
        }

        // 处理语言数据
        ocrLanguages = data.getOcr_langs();

        // 取得默认语言
        selectedLanguages.clear();
        defaultLanguageTitles = "";
        defaultLangCodes = "";
        for (int i = 0; i < ocrLanguages.size(); i++) {
            OcrLanguageBean item = ocrLanguages.get(i);
            if (item.isIs_default()) {
                selectedLanguages.add(item);

                // Picks the Chinese title under a Chinese locale and the English title otherwise.
                // Each entry ends with a separator that is trimmed below.
                defaultLanguageTitles += DeviceInfoHelper.isChineseLocale() ?
                    item.getZh_title() + "/" : item.getEn_title() + "/";
                defaultLangCodes += item.getLang_code() + ",";
            }
        }

        // Titles are non-empty exactly when a default was found, and then both strings end in a
        // separator, so cutting the last character removes only that separator. With no defaults,
        // both strings stay empty.
        if (!TextUtils.isEmpty(defaultLanguageTitles)) {
            defaultLangCodes = defaultLangCodes.substring(0, defaultLangCodes.length() - 1);
            defaultLanguageTitles = defaultLanguageTitles.substring(0, defaultLanguageTitles.length() - 1);
        }
    }

    /**
     * Compares both types ignoring case and returns the first matching row. It returns null when
     * nothing matches or nothing is loaded, and inputType must be non-null.
     */
    public OcrOrConvertSupportTypesBean findConvertType(String inputType, String outputType) {
        for (OcrOrConvertSupportTypesBean bean : getConvertTypes()) {
            if (inputType.equalsIgnoreCase(bean.getInput_type())
                && outputType.equalsIgnoreCase(bean.getOutput_type())) {
                return bean;
            }
        }
        return null;
    }

    public List<OcrLanguageBean> getOcrLanguages() {
        // Before a successful load this returns a new empty list on each call, so additions to it
        // are not kept.
        return ocrLanguages == null ? new ArrayList<OcrLanguageBean>() :ocrLanguages ;
    }

    public List<OcrOrConvertSupportTypesBean> getConvertTypes() {
        return convertSupportTypes == null ?
                new ArrayList<OcrOrConvertSupportTypesBean>() :
                convertSupportTypes ;
    }

    /**
     * The lookup is case-sensitive, unlike findConvertType, and returns null for an unknown type.
     * The returned list is the map's own list.
     */
    public List<String> getOutputTypes(String fromType) {
        if (inputToOutputTypes.containsKey(fromType)) {
            return inputToOutputTypes.get(fromType);
        }
        return null;
    }

    /**
     * 上传图片的observable
     */
    public Observable<BaseResponse<UploadFileResponse>> uploadImage(
            final Context context,
            final byte[] imageBytes,
            final String taskShowName,
            final DBOcrImgBean dbOcrImgBean) {

        // Runs three steps in order: write the bytes to a cache file, drop the file if it is
        // missing, then save the record and upload. A dropped file completes the stream with no
        // item and no error.
        return Observable.defer(new Callable<ObservableSource<? extends BaseResponse<UploadFileResponse>>>() {
            @Override
            public ObservableSource<? extends BaseResponse<UploadFileResponse>> call() throws Exception {
                return Observable.just(imageBytes)
                    .map(new Function<byte[], File>() {
                        @Override
                        public File apply(byte[] bytes) throws Exception {
                            return saveImageToCache(context, taskShowName, bytes);
                        }
                    })
                    .filter(new Predicate<File>() {
                        @Override
                        public boolean test(File file) throws Exception {
                            return isFileReady(file);
                        }
                    })
                    .flatMap(new Function<File, ObservableSource<BaseResponse<UploadFileResponse>>>() {
                        @Override
                        public ObservableSource<BaseResponse<UploadFileResponse>> apply(File file) throws Exception {
                            return saveAndUpload(dbOcrImgBean, taskShowName, file);
                        }
                    });
            }
        });
    }

    private static File saveImageToCache(Context context, String taskShowName, byte[] bytes) throws Exception {
        // The file name starts with the current time in milliseconds, so time 123 and name scan
        // give 123scan.jpg, and repeated uploads under one task name get separate files.
        File fileOnSd = new File(StoragePaths.getFilesDirectory(context, Environment.DIRECTORY_PICTURES) + "/ocr_cache",
                System.currentTimeMillis()  + taskShowName + ".jpg");

        // A failed write is printed and rethrown, so the stream errors instead of uploading.
        if (!fileOnSd.exists()) {
            FileOutputStream fos = null;
            try {
                FileUtils.ensureExists(fileOnSd, true);
                fos = new FileOutputStream(fileOnSd);
                fos.write(bytes);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                CloseUtils.closeQuietly(fos);
            }
        }
        return fileOnSd;
    }

    private static boolean isFileReady(File file) throws Exception {
        // A null or absent file is filtered out here instead of being uploaded.
        return file != null && file.exists();
    }

    /**
     * With no record passed in, a new DBOcrImgBean is created. A passed record is updated in
     * place, so the caller's object gets the new account, path and name.
     */
    private ObservableSource<BaseResponse<UploadFileResponse>> saveAndUpload(DBOcrImgBean dbBean, String taskShowName, File file) throws Exception {
        if (dbBean == null) {
            currentOcrImg = new DBOcrImgBean();
        } else {
            currentOcrImg = dbBean;
        }
        currentOcrImg.setAccountID(AppPrefs.getMemberId());
        currentOcrImg.setLocalabsolutepath(file.getAbsolutePath());
        currentOcrImg.setOriginal_filename(taskShowName);

        // The upload starts only after this save succeeds, and it reads the uuid from the record
        // after saving.
        boolean saveSucceed = OcrImageDao.saveOrUpdate(currentOcrImg);
        if (saveSucceed) {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据保存成功01");
        } else {
            Logger.t(OcrSubmitPresenter.class.getSimpleName()).d((Object) "数据保存失败01");
        }

        // A failed save yields an error stream carrying "task db saved failed!", and no upload is
        // attempted.
        return saveSucceed ?
                UploadFileRepository.getInstance(MyApplication.getInstance())
                        .createUploadObservable(
                                20415082,
                                AppPrefs.getLoginToken(),
                                "/--ocr_upload--",
                                currentOcrImg.getUuid(),
                                file,
                                null
                        ) : Observable.<BaseResponse<UploadFileResponse>>error(new Throwable("task db saved failed!"));
    }

    /**
     * Returns the record of the latest upload that reached saveAndUpload, even if that upload
     * later failed.
     */
    public DBOcrImgBean getCurrentOcrImg() {
        return currentOcrImg;
    }

    public String getDefaultLanguageTitles() {
        return defaultLanguageTitles;
    }

    public List<OcrLanguageBean> getSelectedLanguages() {
        return selectedLanguages;
    }

    public String getDefaultLangCodes() {
        return defaultLangCodes;
    }
}
