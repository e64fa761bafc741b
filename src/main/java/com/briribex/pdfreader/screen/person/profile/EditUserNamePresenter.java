/*
 * Changes the signed-in member's display name in two server calls: checkUserNameExists asks
 * whether the name is taken and calls updateUserName only when it is free. Both responses count as
 * success when the numeric code divided by 100 is 2, so any 2xx code passes. On a successful
 * update the stored member is renamed and the cloud-full flag is recomputed from its space
 * figures. The member is then saved back to preferences and the screen closes.
 */
package com.briribex.pdfreader.screen.person.profile;

import android.text.TextUtils;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.person.view.EditUserNameActivity;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import briribex.kmdatacenter.action.CheckUserNameRepository;
import briribex.kmdatacenter.action.UpdateUserNameRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.response.CheckUserNameResponse;
import briribex.kmdatacenter.bean.response.UpdateUserNameResponse;
import briribex.kmdatacenter.util.NetworkUtils;

public class EditUserNamePresenter extends BasePresenter<EditUserNameActivity> {

    @Override
    public void initData() {

    }

    public void checkUserNameExists(String userName){
        //检查用户名是否可用
        CheckUserNameRepository repository = CheckUserNameRepository.getInstance(MyApplication.getInstance());
        repository.checkUserName(userName)
                .filter(EditUserNamePresenter::isResponseValid)
                .subscribe(new BaseResponseSubscriber<BaseResponse<CheckUserNameResponse>>(mContext) {
                    @Override
                    protected void onSuccess(BaseResponse<CheckUserNameResponse> response) {
                        // Integer division groups codes by hundreds: "200" and "201" both give 2,
                        // "404" gives 4, and non-2xx codes do nothing here.
                        int i = Integer.parseInt(response.getCode()) / 100;
                        if (i == 2) {
                            // A non-empty exists list means the name is taken; an empty list goes
                            // on to the update.
                            if (response.getData().getExists().size() != 0) {
                                ToastUtils.showToast(EditUserNamePresenter.this.mContext,"用户名已经存在，请重新输入");
                            } else {
                                updateUserName(userName);
                            }
                        }
                    }
                });
    }

    private static boolean isResponseValid(BaseResponse response) throws Exception {
        return NetworkUtils.isNetworkAvailable(MyApplication.getInstance()) && response != null;
    }

    public void updateUserName(final String userName){
        //修改用户名
        final MemberBean member = AppPrefs.getMemberBean();
        final String loginToken = AppPrefs.getLoginToken();
        // Without a saved login token no request is made and nothing is shown.
        if (!TextUtils.isEmpty(loginToken)) {
            UpdateUserNameRepository updateUserNameRepository = UpdateUserNameRepository.getInstance(MyApplication.getInstance());
            updateUserNameRepository.updateUserName(loginToken, userName, member.getId())
                .filter(response -> canUpdate(response))
                .subscribe(new BaseResponseSubscriber<BaseResponse<UpdateUserNameResponse>>(mContext) {
                    @Override
                    protected void onSuccess(BaseResponse<UpdateUserNameResponse> response) {
                        int i = Integer.parseInt(response.getCode()) / 100;
                        if (i == 2) {
                            ToastUtils.showToast(MyApplication.getInstance(),"修改成功");
                            member.setName(userName);
                            // The cloud flag is true once used space reaches or passes the total;
                            // for example, used 500 with total 500 gives true.
                            if (member.getUsed_space() >= member.getTotal_space()) {
                                AppPrefs.setCloudStates(true);
                            } else {
                                AppPrefs.setCloudStates(false);
                            }
                            AppPrefs.setMemberBean(member);
                            getView().finish();
                        }
                    }
                });
        }
    }

    private boolean canUpdate(BaseResponse response) throws Exception {
        return isViewAttached();
    }

}
