/*
 * Drives the converter home view: it reads the file list from the launching Intent and hands the
 * file extensions to the view, then loads the supported conversion types and the member profile.
 * Each network chain first drops the response if the view is detached and then applies the view's
 * lifecycle transformer, so results reach the view only while it is attached. Conversion types are
 * delivered through EventBusHelper rather than the view; the member profile is written to AppPrefs
 * and its points are shown on the view.
 */
package com.briribex.pdfreader.screen.home.presenter;

import android.app.Activity;
import android.content.Context;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.screen.home.presenter2.ConverterPresenter;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.action.OcrSupportTypeRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.common.OcrOrConvertSupportTypesBean;
import briribex.kmdatacenter.bean.response.MemberResponse;
import briribex.kmdatacenter.bean.response.OcrSupportTypeResponse;

public class HomePresenter {
    private ConverterPresenter view;
    public HomePresenter(ConverterPresenter view) {
        this.view = view;
    }


    /**
     * Reads the "datas" Serializable extra and takes the text after the last dot of each name, so
     * "scan.jpg" gives "jpg" and a name with no dot is kept whole. Null entries are skipped, so
     * the list given to setFilePaths can be shorter than the returned list.
     */
    public List<LocalFileBean> loadFilesFromIntent(Activity activity){
        List<LocalFileBean> list = (List<LocalFileBean>) activity.getIntent().getSerializableExtra("datas");
        List<String> filePathName = new ArrayList<>();
        for (int i = 0; i < list.size(); i++){
            if (list.get(i) != null) {
                filePathName.add(list.get(i).getFileName().substring(list.get(i).getFileName().lastIndexOf(".") + 1));
            }

        }
        view.setFilePaths(filePathName);
        return list;
    }
    /**
     * 检查转换源和受支持的转换类型
     */
    public void loadSupportedTypes(Context context,String dataSetTag){
      // The attach check comes before the lifecycle transformer and the parsing, so nothing is
      // parsed for a detached view; schedulersTransformer supplies the threading after mapping.
      OcrSupportTypeRepository.getInstance()
              .queryOcrSupportType(context,AppPrefs.getLoginToken(),dataSetTag,"",false)
              .filter(this::checkViewAttached)
              .compose(view.lifecycleTransformer())
              .map(HomePresenter::parseConvertTypes)
              .filter(HomePresenter::isListNonNull)
              .compose(RxTransformers.schedulersTransformer())
              .subscribe(new GuardedSubscriber<List<SupportConvertFile>>() {
                  @Override
                  public void onItem(List<SupportConvertFile> supportConvertFiles) {
                      super.onItem(supportConvertFiles);
                      // The list is posted under the "getDataSetFcfAdapter" tag and reaches
                      // whoever listens for that tag; it is empty when the response code was not
                      // "0".
                      EventBusHelper.getInstance().post(new MessageEvent<>("getDataSetFcfAdapter", supportConvertFiles));
                  }
              });
    }

    private boolean checkViewAttached(BaseResponse baseResponse) throws Exception {
        return view != null && view.isViewAttached();
    }

    /**
     * Parses the same way as in HomeDataManager: a first comma segment other than "0" gives an
     * empty list.
     */
    private static List<SupportConvertFile> parseConvertTypes(BaseResponse baseResponse) throws Exception {
        List<SupportConvertFile> supportConvertFiles = new ArrayList<>();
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
    private static boolean isListNonNull(List<SupportConvertFile> supportConvertFiles) throws Exception {
        return supportConvertFiles != null;
    }
    public void loadMemberInfo() {
        // Subscribes here instead of returning an Observable; subscribeOn still moves the request
        // to io even though it follows compose.
        MemberRepository.getInstance()
                .getMember(MyApplication.getAppContext(), AppPrefs.getLoginToken(), false)
                .filter(this::isViewAttached)
                .compose(view.lifecycleTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseResponseSubscriber<BaseResponse<MemberResponse>>(MyApplication.getAppContext()) {
                    @Override
                    protected void onSuccess(BaseResponse<MemberResponse> memberResponseBaseResponse) {
                        // Groups the code by its hundreds digit, so "200" gives 2 and updates the
                        // profile, while "500" gives 5 and is ignored.
                        int responseCodeTag = Integer.parseInt(memberResponseBaseResponse.getCode()) / 100;
                        if (responseCodeTag == 2) {
                            MemberBean memberBean = memberResponseBaseResponse.getData().getAttributes();
                            if (memberBean.getUsed_space() >= memberBean.getTotal_space()) {
                                AppPrefs.setCloudStates(true);
                            }else{
                                AppPrefs.setCloudStates(false);
                            }
                            // Points are shown before the profile is saved; both steps run on the
                            // main thread.
                            view.showCount(memberBean.getPoints());
                            AppPrefs.setMemberBean(memberBean);
                            if (memberResponseBaseResponse.getData().getSubs_set_pricings() != null
                                    && !memberResponseBaseResponse.getData().getSubs_set_pricings().isEmpty()) {
                                MemberPayPackageBean memberPackageBean = memberResponseBaseResponse.getData().getSubs_set_pricings().get(0);
                                AppPrefs.setSubscribeMemberBean(memberPackageBean);
                            }
                        }
                    }
                });
    }
    private boolean isViewAttached(BaseResponse baseResponse) throws Exception {
        return view != null && view.isViewAttached();
    }
}
