/*
 * Runs the home screen's start-up work for MainHomeActivity. initData checks the device
 * registration, makes sure the app directory exists, and asks the server whether a past-due or
 * storage reminder should be shown. Both network calls drop results once the view has detached and
 * are bound to the activity's lifecycle. onEvent reruns the device check when an
 * "on_receive_update" event carries a new register id.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import briribex.kmdatacenter.action.DevicesRepository;
import briribex.kmdatacenter.action.PastDueRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.bean.response.PastDueResponse;

public class MainHomePresenter extends BasePresenter<MainHomeActivity> {

    @Override
    public void initData() {
        // Uses the register id held in DeviceInfoHelper at start-up; later ids arrive through
        // onEvent.
        checkUpdate(DeviceInfoHelper.registerId);
        createDownloadDir(); // 创建下载目录
        loadPastDueRemind();
    }

    /**
     * 创建下载目录
     */
    public void createDownloadDir() {
        File downloadPath = new File(StoragePaths.getAppDirectory());
        // The result of mkdirs is not checked, so a failure to create the directory goes unnoticed
        // here.
        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }
    }

    /**
     * 超限续费弹框
     */
    public void loadPastDueRemind() {
        // The filter drops responses once the view has detached, and observeOn moves the rest to
        // the main thread before showPastDue or showSpaceRemind touch the UI.
        PastDueRepository.getInstance(MyApplication.getInstance())
                .fetchPastDue(AppPrefs.getLoginToken(), "17PDF_xiaomi_4.5.0")
                .filter(pdr -> isAttachedForPastDue(pdr))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<PastDueResponse>>(this.mContext) {
                    @Override
                    protected void onSuccess(BaseResponse<PastDueResponse> response) {
                        // The code text is parsed and divided by 100, so any code from 200 to 299
                        // passes; for example "201" gives 2. Non-numeric text makes parseInt
                        // throw.
                        if (Integer.parseInt(response.getCode())/100 == 2) {
                            String remindIds = AppPrefs.getLocalPastDueId();
                            if ("set_pricing".equals(response.getData().getRemind_type())) {
                                getView().showPastDue(response.getData());
                            } else if ("space".equals(response.getData().getRemind_type())) {
                                String id = response.getData().getRemind_pricing().getId(); // the user fetched id
                                // Each space reminder is shown once per id. Shown ids are appended
                                // to a preference with a leading comma, so after ids 42 and 57 the
                                // stored text ends in ",42,57".
                                if (!remindIds.contains(id)) {
                                    getView().showSpaceRemind();
                                    AppPrefs.setLocalPastDueId(remindIds + "," + id);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The response is ignored; the predicate only checks that a view is attached. The throws
     * clause matches RxJava's filter predicate signature.
     */
    private boolean isAttachedForPastDue(BaseResponse s) throws Exception {
        return isViewAttached();
    }

    public void checkUpdate(String registerId) {
        // Sends the login token, whether the login is still valid, and the register id. The
        // success handler below does nothing with the result.
        DevicesRepository.getInstance()
                .queryDevices(this.mContext, AppPrefs.getLoginToken(), !AppPrefs.isLoginExpired(), registerId)
                .filter(bR -> isAttachedForUpdate(bR))
                .compose(getView().bindToLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse>(this.mContext) {
                    @Override
                    protected void onSuccess(BaseResponse baseResponse) {

                    }
                });
    }

    private boolean isAttachedForUpdate(BaseResponse s) throws Exception {
        return isViewAttached();
    }

    public void onEvent(MessageEvent event) {
        if ("on_receive_update".equalsIgnoreCase(event.getTag())) {
            // The event payload is taken as the new register id and cast to String.
            checkUpdate((String) event.getEvent());
        }
    }

}
