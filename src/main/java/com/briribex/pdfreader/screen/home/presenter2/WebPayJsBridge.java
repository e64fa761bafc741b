/*
 * Acts as the JavaScript bridge for the payment web page shown in AgentWebActivity, turning page
 * requests into payment, login, back and close actions. getDataFromJs reads the plan from the
 * page's JSON. On the Google channel it pays with the product code through GooglePayManager. On
 * other channels it creates a server order through requestCreateOrder and hands the order
 * attributes to a payment manager chosen by the payment value. Every method called from the page
 * checks isViewAttached before touching the activity.
 */
package com.briribex.pdfreader.screen.home.presenter2;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.pay.PayListener;
import com.belvolix.pdfreader.pay.alipay.AliPayManager;
import com.belvolix.pdfreader.pay.wxpay.WxPayManager;
import com.briribex.google.pay.callback.PayCallback;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import briribex.kmdatacenter.action.CreateOrderRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.response.CreateOrderResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayJsBridge extends BasePresenter<AgentWebActivity> {

    private String className;

    @Override
    public void initData() {
        className = getView().getIntent().getStringExtra("className");
    }

    /**
     * Expects JSON with an "attributes" object holding target_type, target_id, product_code, price
     * and an optional payment. Malformed text or a missing "attributes" object throws
     * JSONException, which is caught and only printed.
     */
    @JavascriptInterface
    public void getDataFromJs(String data) {
        try {
            if (isViewAttached()) {
                JSONObject json1 = new JSONObject(data);
                JSONObject json = json1.getJSONObject("attributes");
                String target_type = json.optString("target_type");
                int target_id = json.optInt("target_id");
                String product_code = json.optString("product_code");
                String price = json.optString("price");
                // Payment defaults to "google" on the Google channel and to "wxpay" otherwise. The
                // page's payment value replaces the default when present.
                String payment = ChannelUtils.isGoogleChannel() ? "google" : "wxpay";
                try {
                    payment = json.optString("payment", payment);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // On the Google channel only payment "google", in any case, starts anything,
                    // and other values do nothing. Other channels create a server order whatever
                    // the payment value.
                    if (ChannelUtils.isGoogleChannel()) {
                        if ("google".equalsIgnoreCase(payment)) {
                            // An empty product code shows a toast asking the user to choose a plan
                            // and stops before any payment starts.
                            if (TextUtils.isEmpty(product_code)) {
                                ToastUtils.showToast(mContext, R.string.choice_plan);
                                return;
                            }
                            GooglePayManager.getInstance().pay(product_code, new PayCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    if (isViewAttached()) {
                                        // The plan update is posted 2000 ms later through the
                                        // WebView, after which the activity closes. isViewAttached
                                        // is checked again because the view may be gone by then.
                                        getView().agentWeb.getWebCreator().getWebView().postDelayed(() -> notifyPlanUpdate(), 2000);
                                    }
                                }

                                private void notifyPlanUpdate() {
                                    EventBusHelper.getInstance().post(new MessageEvent<>("plan_update", true));
                                    if (isViewAttached()) {
                                        getView().finish();
                                    }
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                    // A failed payment closes the page without posting the
                                    // plan_update event.
                                    if (isViewAttached()) {
                                        getView().finish();
                                    }
                                }
                            });
                        }
                    } else {
                        requestCreateOrder(target_type, target_id, payment);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getBack() {
        if (isViewAttached()) {
            getView().onBackPressed();
        }
    }

    /**
     * 跳转到登录界面
     */
    @JavascriptInterface
    public void onGotoLoginView() {
        if (isViewAttached()) {
            // Bridge methods are not called on the UI thread, so the login screen is started from
            // a runnable posted to the WebView. The fromH5 extra marks this entry.
            getView().agentWeb.getWebCreator().getWebView().post(() -> {
                Intent intent = new Intent(getView(), LoginActivity.class);
                intent.putExtra("fromH5", true);
                getView().startActivity(intent);
            });
        }
    }

    @JavascriptInterface
    public void exit() {
        if (isViewAttached()) {
            getView().finish();
        }
    }

    public void requestCreateOrder(String target_type, int target_id, String payment) {
        // Creates the order from the page's target type and id. Results that arrive after the view
        // detaches are dropped, and the request is bound to the activity lifecycle.
        CreateOrderRepository.getInstance(MyApplication.getInstance()).createOrder(
                target_type,
                AppPrefs.getLoginToken(),
                target_id)
                .filter(baseResponse -> isViewAttached())
                .compose(getView().bindToLifecycle())
                .subscribe(new BaseResponseSubscriber<BaseResponse<CreateOrderResponse>>(MyApplication.getInstance()) {
                    @Override
                    protected void onSuccess(BaseResponse<CreateOrderResponse> baseResponse) {
                        int intCode = Integer.parseInt(baseResponse.getCode());
                        // Codes from 200 to 299 count as success. Payment "wxpay", in any case,
                        // uses the WxPayManager instance, and any other value builds an
                        // AliPayManager for this activity.
                        if (intCode / 100 == 2) {
                            CreateOrderResponse response = baseResponse.getData();
                            ("wxpay".equalsIgnoreCase(payment) ?
                                    WxPayManager.getInstance() : new AliPayManager(WebPayJsBridge.this.getView()))
                                    .startPay(response.getAttributes(),
                                    new PayListener(WebPayJsBridge.this.mContext) {
                                        // onResult only defers to PayListener's own handling.
                                        @Override
                                        public void onResult(boolean success, String msg) {
                                            super.onResult(success, msg);
                                        }
                                    });
                        }
                    }
                });
    }
}
