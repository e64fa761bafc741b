/*
 * Supplies home screen data outside the view: it restores the file list from a saved Bundle and
 * derives each file's extension, and it builds deferred Observables for the supported conversion
 * types and the member profile. The member request stores the profile, a cloud-full flag and the
 * first subscription package in AppPrefs as a side effect before the subscriber receives the
 * response on the main thread. getFiles and getFileSuffixes return null until restoreState has run
 * with a non-null Bundle.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.content.Context;
import android.os.Bundle;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.action.OcrSupportTypeRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;
import briribex.kmdatacenter.bean.response.MemberResponse;
import briribex.kmdatacenter.bean.response.OcrSupportTypeResponse;

public class HomeDataManager {
    private List<LocalFileBean> files;
    private List<String> fileSuffixes;


    /**
     * A null Bundle leaves both fields as they were. The suffix is the text after the last dot:
     * "report.pdf" gives "pdf", while "notes" has no dot, so lastIndexOf returns -1 and the whole
     * name "notes" is kept. Null entries are skipped, so the suffix list can be shorter than files
     * and its indexes need not match.
     */
    public void restoreState(Bundle saveInstanceState){
        if (saveInstanceState != null) {
            List<LocalFileBean> datas = (List<LocalFileBean>) saveInstanceState.getSerializable("datas");
            this.files = datas;
            fileSuffixes = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++){
                if (datas.get(i) != null) {
                    fileSuffixes.add(datas.get(i).getFileName().substring(datas.get(i).getFileName().lastIndexOf(".") + 1));
                }

            }
    }
    }
    public List<LocalFileBean> getFiles(){
        return files;
    }
    public List<String> getFileSuffixes(){
        return fileSuffixes;
    }

    /**
     * The empty string and false are fixed arguments; the token is read when the deferred source
     * is built.
     */
    private static ObservableSource<List<SupportConvertFile>> requestConvertTypes(Context context,String dataSetTag) throws Exception {
        return OcrSupportTypeRepository.getInstance().queryOcrSupportType(context,AppPrefs.getLoginToken(),dataSetTag,"",false)
                .map(HomeDataManager::parseConvertTypes);
    }
    public Observable<List<SupportConvertFile>> getSupportConvertFiles(Context context, String requestDataSetTag){
        // The token is read at subscription and the request runs on io; with no observeOn, results
        // arrive on the io thread.
        return Observable.defer(() -> requestConvertTypes(context, requestDataSetTag))
                .subscribeOn(Schedulers.io());//检查转换源和受支持的转换类型
    }

    private static List<SupportConvertFile> parseConvertTypes(BaseResponse baseResponse) throws Exception {
        List<SupportConvertFile> supportConvertFiles = new ArrayList<>();
        // A code whose first comma segment is not "0" yields an empty list rather than an error.
        String currentCode = baseResponse.getCode().split(",")[0];
        if ("0".equals(currentCode)) {
            OcrSupportTypeResponse data = (OcrSupportTypeResponse) baseResponse.getData();
            List<OcrOrConvertSupportTypesBean> convert_types = data.getConvert_types();
            for(OcrOrConvertSupportTypesBean bean : convert_types){
                SupportConvertFile supportConvertFile = new SupportConvertFile();
                supportConvertFile.copy(bean);
                supportConvertFiles.add(supportConvertFile);
            }

        }
        return supportConvertFiles;
    }

    /**
     * doOnNext sits before observeOn, so saveMemberInfo runs on the io thread before the
     * subscriber sees the response on the main thread.
     */
    private static ObservableSource<BaseResponse<MemberResponse>> requestMemberInfo() throws Exception {
         return MemberRepository.getInstance()
                .getMember(MyApplication.getAppContext(), AppPrefs.getLoginToken(), false)
                .doOnNext(HomeDataManager::saveMemberInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    public Observable<BaseResponse<MemberResponse>> getMemberInfo(){
        return Observable.defer(HomeDataManager::requestMemberInfo);
    }
    private static void saveMemberInfo(BaseResponse<MemberResponse> memberResponseBaseResponse) throws Exception {
        // Integer division groups the status code by its hundreds digit: "200" and "204" give 2
        // and are saved, while "401" gives 4 and nothing is written.
        int responseCodeTag = Integer.parseInt(memberResponseBaseResponse.getCode()) / 100;
        if (responseCodeTag == 2) {
            MemberBean memberBean = memberResponseBaseResponse.getData().getAttributes();
            // The cloud flag is set when used space reaches the total, so 10 of 10 gives true, and
            // a total of 0 with 0 used also gives true.
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()) {
                AppPrefs.setCloudStates(true);
            }else{
                AppPrefs.setCloudStates(false);
            }
            AppPrefs.setMemberBean(memberBean);
            if (memberResponseBaseResponse.getData().getSubs_set_pricings() != null
                    && !memberResponseBaseResponse.getData().getSubs_set_pricings().isEmpty()) {
                // Only the first subscription package in the list is stored.
                MemberPayPackageBean memberPackageBean = memberResponseBaseResponse.getData().getSubs_set_pricings().get(0);
                AppPrefs.setSubscribeMemberBean(memberPackageBean);
            }
        }
    }
}
