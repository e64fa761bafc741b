package com.briribex.pdfreader.screen.home.presenter2;

import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.view.fragment.UserFragment;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import briribex.kmdatacenter.action.AdvertisementRepository;
import briribex.kmdatacenter.action.MemberRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.bean.common.MemberBean;
import briribex.kmdatacenter.bean.common.MemberPayPackageBean;
import briribex.kmdatacenter.bean.response.AdvertisementResponse;
import briribex.kmdatacenter.bean.response.MemberResponse;

/**
 * Presenter for the user page. It loads member info and the advertisement title, and reports the
 * feedback unread count to UserFragment.
 */
public class HomePresenter2 extends BasePresenter<UserFragment> {
    @Override
    public void initData() {
        // Both loads start here and neither waits for the other.
        loadMemberInfo();

        loadAds();
    }

    public void loadAds() {
        // A detached view at call time means no request is made at all.
        if (!isViewAttached()) return;

        // Results are delivered on the main thread because updateAdvTitle touches views.
        // throttleFirst drops any response arriving within five minutes of the first one. The
        // filter drops responses that arrive after the view has detached.
        AdvertisementRepository.getInstance(MyApplication.getInstance())
                .getAdvertisement("user_my_subscription_dynamic_ads", "1600x512", "17PDF_xiaomi_4.5.0")
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(5, TimeUnit.MINUTES)
                .filter(this::isAttachedForAds)
                .subscribe(new BaseResponseSubscriber<BaseResponse<AdvertisementResponse>>(mContext) {
                    @Override
                    protected void onSuccess(BaseResponse<AdvertisementResponse> response) {
                        if (response == null || !isViewAttached()) return;

                        // If attributes are present, a non-empty title is shown in yellow and an
                        // empty title falls back to the upgrade text in the user_adv_title_gay
                        // colour. If attributes are absent, the same fallback text is shown in
                        // yellow.
                        if (response.getData().getAttributes() != null) {
                            String title = response.getData().getAttributes().getTitle();
                            if (!TextUtils.isEmpty(title)) {
                                getView().updateAdvTitle(title, R.color.user_adv_title_yellow);
                            } else {
                                getView().updateAdvTitle(mContext.getString(R.string.view_upgrade_scenarios), R.color.user_adv_title_gay);
                            }
                        } else {
                            //默认显示升级提示标题
                            getView().updateAdvTitle(mContext.getString(R.string.view_upgrade_scenarios), R.color.user_adv_title_yellow);
                        }
                    }
                });
    }

    /**
     * The response is ignored; only the attach state decides whether it passes.
     */
    private boolean isAttachedForAds(BaseResponse response) throws Exception {
        return isViewAttached();
    }

    /**
     * getView() is dereferenced twice while this chain is built, so call this only while the view
     * is attached. The subscription is disposed when the fragment pauses.
     */
    public void loadFeedbackCount() {
        Observable.just(getView())
                .filter(this::isAttachedForFeedback)
                .throttleFirst(5, TimeUnit.SECONDS)
                .map(this::fetchFeedbackUnreadCount)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(getView().bindUntilEvent(FragmentEvent.PAUSE))
                .subscribe(new GuardedSubscriber<Void>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // do nothing
                    }
                });
    }

    private boolean isAttachedForFeedback(UserFragment view) throws Exception {
        return isViewAttached();
    }

    /**
     * The count arrives later through the callback, not through this return value.
     */
    private Void fetchFeedbackUnreadCount(UserFragment view) throws Exception {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int count) {
                if (isViewAttached()) {
                    // Zero is shown as an empty string so no number appears. For example, 3 is
                    // shown as "3".
                    getView().postFeedbackUnread(count == 0 ? "" : String.valueOf(count));
                }

                Logger.t("FeedbackAPI").d(" 阿里百川未读消息数：" + count + " 条");
            }

            @Override
            public void onError(int code, String msg) {
                if (isViewAttached()) {
                    // On error the unread text is cleared rather than left stale.
                    getView().postFeedbackUnread("");
                }

                Logger.t("FeedbackAPI").d(code + " " + msg);
            }
        });

        return null;
    }

    /**
     * cacheMemberInfo sits before observeOn, so prefs are written before onItem sees the same
     * response. doOnSubscribe refreshes the view as soon as the request is subscribed.
     */
    public void loadMemberInfo() {
        MemberRepository.getInstance()
                .getMember(mContext, AppPrefs.getLoginToken(), true)
                .doOnNext(HomePresenter2::cacheMemberInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getView().bindToLifecycle())
                .doOnSubscribe(this::updateUpgradeVisibility)
                .subscribe(new GuardedSubscriber<BaseResponse<MemberResponse>>() {

                    @Override
                    public void onItem(BaseResponse<MemberResponse> response) {
                        super.onItem(response);

                        // The code is a numeric string, and integer division keeps only 200 to
                        // 299. For example, "201" / 100 = 2. A non-numeric code makes parseInt
                        // throw.
                        if (Integer.parseInt(response.getCode()) / 100 == 2) {
                            MemberBean bean = response.getData().getAttributes();
                            if (isViewAttached()) {
                                getView().updateSpaceAndCredit(bean);
                            }
                            // With one or two packages the first one is shown. With any other
                            // count, the first "actived" package whose target mode isn't "free"
                            // wins.
                            List<MemberPayPackageBean> mMemberPayPackageBeans = response.getData().getSubs_set_pricings();
                            if (mMemberPayPackageBeans.size() == 1) {
                                if (isViewAttached()) {
                                    getView().updatePlanInfo(mMemberPayPackageBeans.get(0));
                                }
                            }else if (mMemberPayPackageBeans.size() == 2) {
                                if (isViewAttached()) {
                                    getView().updatePlanInfo(mMemberPayPackageBeans.get(0));
                                }
                            }
                            else {
                                boolean isMaxActive = false;
                                for (int i = 0; i < mMemberPayPackageBeans.size(); i++) {
                                    if ("actived".equals(mMemberPayPackageBeans.get(i).getStatus()) && !mMemberPayPackageBeans.get(i).getTarget().getMode().equals("free")) {
                                        if (isViewAttached()) {
                                            getView().updatePlanInfo(mMemberPayPackageBeans.get(i));
                                        }
                                        isMaxActive = true;
                                        break;
                                    }
                                }
                                if (!isMaxActive) {//没有active的付费方案时，取到期最晚的
                                    Collections.sort(mMemberPayPackageBeans, (bean1, bean2) -> compareByEndDate(bean1, bean2));
                                    if (isViewAttached()) {
                                        getView().updatePlanInfo(mMemberPayPackageBeans.get(0));
                                    }
                                }

                            }

                        }
                    }

                    // This sorts descending by end date, so index 0 ends latest. For example, 300
                    // vs 200 gives -1 and left goes first. It never returns 0.
                    private int compareByEndDate(MemberPayPackageBean left, MemberPayPackageBean right) {
                        return (left.getEnd_date() > right.getEnd_date()) ? -1 : 1;
                    }

                    @Override
                    protected void markCompleted() {
                        super.markCompleted();
                        if (isViewAttached()) {
                            getView().clearData();
                        }
                    }

                });
    }


    /**
     * Static so it can be used as a method reference in doOnNext. It caches the member bean, the
     * first pricing package and the cloud-full flag.
     */
    private static void cacheMemberInfo(BaseResponse response) throws Exception {
        //Cache member info.
        if (Integer.parseInt(response.getCode()) / 100 == 2) {
            MemberBean memberBean = ((MemberResponse) response.getData()).getAttributes();
            AppPrefs.setMemberBean(memberBean);
            // A null pricing list leaves the stored subscribe bean unchanged.
            if (null != ((MemberResponse) response.getData()).getSubs_set_pricings()
                    && !((MemberResponse) response.getData()).getSubs_set_pricings().isEmpty()) {
                AppPrefs.setSubscribeMemberBean(((MemberResponse) response.getData()).getSubs_set_pricings().get(0));
            }
            // Storage counts as full once used reaches total. For example, 500 of 500 gives true.
            if (memberBean.getUsed_space() >= memberBean.getTotal_space()) {
                AppPrefs.setCloudStates(true);
            } else {
                AppPrefs.setCloudStates(false);
            }
        }

    }

    /**
     * The Disposable is unused. The view refreshes only when attached and the login hasn't
     * expired.
     */
    private void updateUpgradeVisibility(Disposable disposable) throws Exception {
        if (isViewAttached() && !AppPrefs.isLoginExpired()) {
            getView().refreshData();
        }
    }


    /**
     * Only these tags reload member info, and they match case-insensitively. Any other tag is
     * ignored.
     */
    public void onRefreshEvent(MessageEvent messageEvent) {
        String type = messageEvent.getTag();
        if ("convert_success".equalsIgnoreCase(type)
                || "ocr_success".equalsIgnoreCase(type)
                || "uploading_success".equalsIgnoreCase(type)
                || "login_success".equalsIgnoreCase(type)
                || "plan_update".equalsIgnoreCase(type)
                //支付成功后刷新会员信息
                || "user_pay_success".equalsIgnoreCase(type)) {
            if (isViewAttached()) {
                loadMemberInfo();
            }

        }
    }


}
