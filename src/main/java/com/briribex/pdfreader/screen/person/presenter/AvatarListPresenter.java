/*
 * Loads the avatar list for the logged-in user and, on a 2xx response code, passes the whole
 * response to the view and shows a toast.
 */
package com.briribex.pdfreader.screen.person.presenter;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.person.profile.DefaultUserImagePresenter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.List;

import briribex.kmdatacenter.action.UserImageRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.RequestUserImageResponse;

public class AvatarListPresenter {

    DefaultUserImagePresenter view;

    public AvatarListPresenter(DefaultUserImagePresenter view) {
        this.view = view;
    }

    public void loadAvatars() {
        // The filter drops null responses before they reach onSuccess.
        UserImageRepository.getInstance(MyApplication.getInstance()).getUserImages(AppPrefs.getLoginToken())
                .filter((baseResponse) -> hasResponse(baseResponse))
                .subscribe(new BaseResponseSubscriber<BaseResponse<List<RequestUserImageResponse>>>(MyApplication.getAppContext()) {
                    @Override
                    protected void onSuccess(BaseResponse<List<RequestUserImageResponse>> baseResponse) {
                        // This is the same test as the account calls: "200" passes, "404" does
                        // not, and a non-numeric code makes parseInt throw.
                        if (Integer.parseInt(baseResponse.getCode()) / 100 == 2) {
                            view.showUserImages(baseResponse);
                            ToastUtils.show(MyApplication.getAppContext(), "加载成功");
                        }
                    }

                });
    }

    /**
     * Declared to throw Exception so it fits as the body of RxJava's filter predicate.
     */
    private static boolean hasResponse(BaseResponse baseResponse) throws Exception {
        return baseResponse != null;
    }
}
