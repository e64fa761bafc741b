/*
 * Drives a single in-app purchase or subscription through an IabHelper and reports the result to a
 * backend before telling the caller. init sets up the helper and records availability. pay stores
 * the callback and queries the inventory for one sku. The query listener either reports a purchase
 * the user already owns or launches the purchase or subscription flow, and the host Activity must
 * forward onActivityResult so the helper can finish that flow. A purchase is consumed and the
 * callback told of success only when the server code divided by 100 is 2; all state lives in one
 * instance's fields and release resets it.
 */
package com.briribex.google.pay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.briribex.google.pay.callback.PayCallback;
import com.briribex.google.pay.iab.IabHelper;
import com.briribex.google.pay.iab.IabResult;
import com.briribex.google.pay.iab.Inventory;
import com.briribex.google.pay.iab.Purchase;
import com.briribex.google.pay.iab.SkuDetails;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;
import briribex.kmdatacenter.action.GooglePayRepository;
import briribex.kmdatacenter.api.BaseResponse;
import briribex.kmdatacenter.api.request.BaseResponseSubscriber;
import briribex.kmdatacenter.bean.request.GooglePayBody;
import briribex.kmdatacenter.util.GsonUtil;

/**
 * Google Pay Manager.
 */
public class GooglePayManager {
    /**
     * Request code given to both purchase flows; onActivityResult also reports it as the failure
     * code when no intent data arrives.
     */
    private static final int REQUEST_CODE_PURCHASE = 10001;

    /**
     * Set by init and used for toasts, resource strings and the purchase flows, which cast it to
     * Activity, so a non-Activity context makes those launches throw and only print the stack
     * trace.
     */
    private Context context;
    private IabHelper iabHelper;
    /**
     * Sku of the current pay call, set by queryInventory and read when the inventory reply
     * arrives.
     */
    private String productId;
    /**
     * Developer payload of the last launched flow, built as sku plus current millis, e.g.
     * "gold_123"; onPurchaseFinished rejects a purchase whose payload differs.
     */
    private String orderId;
    /**
     * True only from a successful setup until release; pay refuses to run while false.
     */
    private boolean initialized;
    private IabHelper.OnConsumeFinishedListener consumeListener;
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener;
    private IabHelper.QueryInventoryFinishedListener queryListener;
    /**
     * Caller's callback for the current pay; replaced by each pay and cleared by release, so
     * results arriving afterwards reach no one.
     */
    private PayCallback callback;
    /**
     * Subscription of the in-flight backend report; disposed before a new report starts and on
     * release, so at most one report is live.
     */
    private Disposable disposable;

    /**
     * Returns the shared instance, created on first call through the holder class.
     */
    public static GooglePayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final GooglePayManager INSTANCE = new GooglePayManager();
    }

    /**
     * Binds the three listeners once so the same objects are handed to every helper call; the
     * constructor is public, so separate instances keep separate state.
     */
    public GooglePayManager() {
        queryListener = this::onQueryInventoryFinished;
        consumeListener = this::onConsumeFinished;
        purchaseListener = this::onPurchaseFinished;
    }

    /**
     * Handles the inventory reply for productId: an owned item is reported to the backend, an
     * unowned one starts the matching flow.
     */
    private void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Returns early when the helper was released or never created.
        if (iabHelper == null) {
            log("QueryInventoryFinishedListener" + "_00"
                    + "，失败 "
                    + "null == helper");
            return;
        }
        // Stops only when the query failed and no product id is set; a failure with a product id
        // set falls through to the checks below.
        if (result.isFailure() && TextUtils.isEmpty(productId)) {
            showErrorTip(result.getResponse());
            log("QueryInventoryFinishedListener" + "_01"
                    + ", " + "result.isFailure: " + result.isFailure() + " ; "
                    + "Sku: " + productId);
            return;
        }
        // A missing inventory shows the tip for the result's response code and stops without
        // calling the callback.
        if (inventory == null) {
            showErrorTip(result.getResponse());
            return;
        }
        String type;
        String price;
        String sku;
        if (inventory.hasDetails(productId)) {
            SkuDetails skuDetails = inventory.getSkuDetails(productId);

            price = skuDetails.getPrice();
            type = skuDetails.getType();// inapp subs
            sku = skuDetails.getProductId();

            log("QueryInventoryFinishedListener_02"
                    + "，type: " + type + " ; "
                    + "productId: " + sku + " ; "
                    + "price: " + price + ";");

            // An owned consumable is reported with consumption and callback but no toast, so it is
            // consumed only after the server accepts it; an unowned one starts the in-app flow.
            if ("inapp".equals(type)) {
                if (inventory.hasPurchase(productId)) {
                    // 消耗掉已经购买的项目。
                    log("QueryInventoryFinishedListener_03"
                            + "，type: " + type + " ; "
                            + "productId: " + sku + " ; "
                            + "price: " + price + "; "
                            + "已购买，执行服务器接口请求进行消耗处理"
                    );
                    Purchase purchase = inventory.getPurchase(productId);
                    reportPaySuccess(purchase, true, true, false);
                } else {
                    log("QueryInventoryFinishedListener_04"
                            + "，type: " + type + " ; "
                            + "productId: " + sku + " ; "
                            + "price: " + price + "; "
                            + "没有购买纪录,执行购买"
                    );
                    // 请求购买。
                    launchPurchaseFlow(productId);
                }
            }
            // Checked separately from the inapp branch; a type that is neither does nothing and
            // leaves the callback uncalled.
            if ("subs".equals(type)) {
                // 我有对应订阅项目的有效订阅吗？
                if (inventory.hasPurchase(productId)) {
                    log("QueryInventoryFinishedListener_05"
                            + "，type: " + type + " ; "
                            + "productId: " + sku + " ; "
                            + "price: " + price + "; "
                            + "已订阅，执行吐司提示"
                    );
                    Purchase purchase = inventory.getPurchase(productId);
                    // An active subscription is toasted with its title and reported without
                    // consumption; the callback then gets the server outcome.
                    ToastUtils.show(context, String.format(context.getString(R.string.google_pay_subsed), skuDetails.getTitle()));
                    reportPaySuccess(purchase, false, true, false);
                } else {
                    log("QueryInventoryFinishedListener_06"
                            + "，type: " + type + " ; "
                            + "productId: " + sku + " ; "
                            + "price: " + price + "; "
                            + "没有订阅，执行订阅"
                    );
                    launchSubscriptionFlow(productId);
                }
            }
        } else {
            // No details for the sku means nothing can be bought; only a toast is shown and the
            // callback is not called.
            ToastUtils.show(context, R.string.google_pay_failure_not_owned);
        }
    }

    /**
     * Consumption outcome: success only shows a toast, failure is only logged; the caller's
     * callback is not involved here.
     */
    private void onConsumeFinished(Purchase purchase, IabResult result) {
        if (iabHelper == null) {
            log("OnConsumeFinishedListener" + "_00"
                    + "，失败 "
                    + "null == helper");
            return;
        }
        if (result.isFailure()) {
            log("OnConsumeFinishedListener" + "_01"
                    + "，" + "result.isFailure = " + result.isFailure());
            return;
        }
        if (result.isSuccess()) {
            log("OnConsumeFinishedListener" + "_02"
                    + "，消耗成功, 执行吐司提示");
            ToastUtils.show(context, R.string.google_pay_consumefinished);
        }
    }

    /**
     * Runs when the helper finishes a flow; accepts the purchase only when the result succeeded
     * and its developer payload equals orderId.
     */
    private void onPurchaseFinished(IabResult result, Purchase purchase) {
        if (iabHelper == null) {
            log("OnIabPurchaseFinishedListener" + "_00"
                    + "，失败 "
                    + "null == helper");
            return;
        }

        log("OnIabPurchaseFinishedListener" + "_01"
                + "，" + "this.mOrderId: " + orderId + " ; \n "
                + "this.getDeveloperPayload: " + purchase.getDeveloperPayload() + "; \n "
                + "isEqual = " + orderId.equals(purchase.getDeveloperPayload()) + "; \n "
                + "result.isFailure = " + result.isFailure() + "; \n "
                + "responseCode = " + result.getResponse() + ";\n"
        );
        // Example: orderId "gold_123" with payload "gold_456" counts as failure even when the
        // result succeeded, and the callback gets the result's response code and message.
        if (result.isFailure() || !orderId.equals(purchase.getDeveloperPayload())) {
            showErrorTip(result.getResponse());
            if (callback != null) {
                callback.onFailure(String.valueOf(result.getResponse()), result.getMessage());
            }
            return;
        }
        log("OnIabPurchaseFinishedListener" + "_02"
                + "，type = " + purchase.getItemType() + ", sku = " + purchase.getSku() + ", 购买成功！");
        // Consumes everything except subscriptions, and toasts and notifies the caller once the
        // backend replies.
        reportPaySuccess(purchase,
                !"subs".equals(purchase.getItemType()), true, true);
    }

    /**
     * 初始化Google支付功能
     *
     * @param context   上下文
     * @param isDestory 初始化成功后是否立即释放
     */
    public void init(Context context, boolean isDestory) {
        try {
            // Outside the Google channel nothing is set up, leaving initialized false so pay only
            // shows the not-supported toast; exceptions during setup are printed and swallowed.
            if (!ChannelUtils.isGoogleChannel()) {
                return;
            }

            this.context = context;
            iabHelper = new IabHelper(context, context.getString(R.string.iab_rsa_public_key));
            iabHelper.enableDebugLogging(false, "GooglePay");
            // Setup completes asynchronously; until onInitFinished runs, pay still sees
            // initialized false.
            iabHelper.startSetup(result -> onInitFinished(isDestory, result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed setup releases everything, which also clears any callback and pending report.
     */
    private void onInitFinished(boolean isDestory, IabResult result) {
        if (iabHelper == null || result.isFailure()) {
            release();
            return;
        }
        AppPrefs.setGooglePayAvailable(true);
        initialized = true;
        log(String.format(
                "执行init(...)操作, isGooglePay = %s, isDestory = %s", true, isDestory)
        );
        // With isDestory true the helper is released right after setup, so the persisted
        // availability flag stays true for isVipUser while pay stays disabled.
        if (isDestory) {
            release();
        }
    }

    /**
     * 执行订阅或者购买操作。
     *
     * @param sku      商品ID
     * @param callback 支付结果回调
     */
    public void pay(String sku, PayCallback callback) {
        // Rejects calls before setup succeeded or after release; the callback is neither stored
        // nor called then.
        if (!initialized) {
            ToastUtils.show(context, R.string.google_pay_not_support);
            return;
        }
        // Replaces any earlier callback, so only the latest pay call learns results.
        this.callback = callback;
        log(String.format("%s 执行pay(...)操作。", sku));
        queryInventory(sku);
    }

    private void queryInventory(String productId) {
        try {
            if (iabHelper == null) {
                return;
            }
            // Stored here because the asynchronous reply in onQueryInventoryFinished reads it
            // back.
            this.productId = productId;
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add(productId);
            log(String.format("%s 执行queryInventoryAsync(...)操作。", productId));
            iabHelper.queryInventoryAsync(true, moreSkus, queryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动购买流程 (through Google Play).
     *
     * @param productId 商品ID
     */
    private void launchPurchaseFlow(String productId) {
        try {
            if (iabHelper == null) {
                return;
            }
            // The payload is rebuilt per launch, so only the latest flow's purchase can match it.
            orderId = String.format("%s_%s", productId, System.currentTimeMillis());
            log(String.format("%s 执行launchPurchaseFlow(...)操作。", productId));
            // The context must be the Activity whose onActivityResult is forwarded to this
            // manager.
            iabHelper.launchPurchaseFlow((android.app.Activity) context, productId,
                    REQUEST_CODE_PURCHASE, purchaseListener, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动订阅购买流程。
     *
     * @param productId 商品ID
     */
    private void launchSubscriptionFlow(String productId) {
        try {
            if (iabHelper == null) {
                return;
            }
            // Same payload scheme as the in-app flow, checked in onPurchaseFinished.
            orderId = String.format("%s_%s", productId, System.currentTimeMillis());
            log(String.format("%s 执行launchSubscriptionPurchaseFlow(...)操作。", productId));
            iabHelper.launchSubscriptionPurchaseFlow((android.app.Activity) context, productId,
                    REQUEST_CODE_PURCHASE, purchaseListener, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 消耗 product
     *
     * @param purchase 要消耗的购买项目
     */
    private void consumeAsync(Purchase purchase) {
        try {
            if (iabHelper == null) {
                return;
            }
            log(String.format("%s 执行consumeAsync(...)操作。", purchase.getSku()));
            // The outcome arrives in onConsumeFinished.
            iabHelper.consumeAsync(purchase, consumeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult; requestCode is not checked here,
     * so callers can filter with isPurchaseRequestCode first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // No data: the caller gets a failure whose code is the purchase request code, with the
            // generic failure text.
            if (data == null) {
                log("执行onActivityResult(...)操作."
                        + "但是data为NULL; 结束"
                );
                if (callback != null) {
                    String code = String.valueOf(REQUEST_CODE_PURCHASE);
                    String error = context.getString(R.string.google_pay_failure);
                    callback.onFailure(code, error);
                }
                return;
            }

            // A missing RESPONSE_CODE reads as 0 and takes the success path.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            log("执行onActivityResult(...)操作。"
                    + "responseCode = " + responseCode + " ;");

            if (responseCode == 0) {
                // 与购买相关的信息。
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // Built only for logging; the helper receives the raw intent, not this object.
                Purchase purchase = new Purchase("", purchaseData, dataSignature);

                log(String.format("执行onActivityResult(...)操作。"
                        + "sku = %s; mOrderId = %s;", purchase.getSku(), purchase.getOrderId()));

                // Handling ends here whether the helper accepts the intent, rejects it or is null;
                // in the latter two cases the callback is not called.
                if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    log(String.format("执行onActivityResult(...)操作。"
                            + "help is ok: %s; 结束", "true"));
                    return;
                }
                log(String.format("执行onActivityResult(...)操作。"
                        + "help is null : %s; 结束", (iabHelper == null)));
            } else {
                // Any non-zero code goes straight to the callback with an empty message; the
                // helper is not consulted.
                if (callback != null) {
                    callback.onFailure(String.valueOf(responseCode), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报支付成功。
     *
     * @param purchase         购买项目
     * @param isConsumeAsync   是否需要进行消耗
     * @param isNotifyCallback 是否回调支付结果
     * @param isToast          是否吐司提示
     */
    private void reportPaySuccess(final Purchase purchase,
                                  final boolean isConsumeAsync,
                                  final boolean isNotifyCallback,
                                  final boolean isToast) {
        // Drops a previous report still in flight so its reply cannot reach the callback.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        // The backend receives the order id, the raw purchase JSON and its signature.
        GooglePayBody body = new GooglePayBody();
        GooglePayBody.DataBean dataBean = new GooglePayBody.DataBean();
        dataBean.setOrder_id(purchase.getOrderId());
        dataBean.setPurchase_data(purchase.getOriginalJson());
        dataBean.setData_signature(purchase.getSignature());
        body.setData(dataBean);

        log(String.format("执行onHttpPaySuccessResult(...)操作。"
                        + "\n type = %s ; "
                        + "\n purchase json = %s; "
                        + "\n signature = %s;" ,
                purchase.getItemType(),
                purchase.getOriginalJson(),
                purchase.getSignature()
        ));

        // Sent with the stored login token; the reply arrives in onSuccess or onResponse below.
        GooglePayRepository
                .getInstance(MyApplication.getInstance())
                .submitGooglePay(AppPrefs.getLoginToken(), body)
                .subscribe(new BaseResponseSubscriber<BaseResponse>(context) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposable = d;
                    }

                    @Override
                    protected void onSuccess(BaseResponse entity) {
                        // Example: "200" and "201" give 2 and count as success, "400" gives 4; a
                        // null or non-numeric code makes parseInt throw a NumberFormatException.
                        int code = Integer.parseInt(entity.getCode()) / 100;
                        log(String.format("执行onHttpPaySuccessResult(...)操作。"
                                        + "code = %s ; data = %s",
                                code,
                                entity.getData() == null ? null : GsonUtil.objectToJson(entity.getData()))
                        );

                        // Success toasts when asked, starts consumption, then hands the purchase
                        // JSON to the callback.
                        if (2 == code) {

                            if (isToast)
                                ToastUtils.show(context, R.string.google_pay_success);

                            if (isConsumeAsync)
                                consumeAsync(purchase);

                            if (isNotifyCallback && callback != null)
                                callback.onSuccess(purchase.getOriginalJson());
                            return;
                        }
                        // update UI.
                        if (isToast)
                            ToastUtils.show(context, R.string.google_pay_failure);

                        // Other server codes reach the callback as the divided value, e.g. 4
                        // rather than 400, with the server message.
                        if (isNotifyCallback && callback != null) {
                            callback.onFailure(String.valueOf(code), entity.getMsg());
                        }
                    }

                    // Error path of BaseResponseSubscriber; no consumption happens, so an in-app
                    // item stays owned and the next inventory query reports it again.
                    @Override
                    protected void onResponse(int errorCode, String error, BaseResponse baseResponse) {
                        super.onResponse(errorCode, error, baseResponse);

                        log(String.format(
                                "code = %s , error = %s ;执行onHttpPaySuccessResult(...)操作。", errorCode, error)
                        );

                        // update UI.
                        if (isToast)
                            ToastUtils.show(context, R.string.google_pay_failure);
                        if (isNotifyCallback && callback != null) {
                            callback.onFailure(String.valueOf(errorCode), error);
                        }
                    }

                });

    }

    /**
     * Codes 0 to 8 each show their own toast string, 0 the success text; any other code shows
     * nothing.
     */
    private void showErrorTip(int responseCode) {
        switch (responseCode) {
            case 0:
                ToastUtils.show(context, R.string.google_pay_success);
                break;
            case 1:
                ToastUtils.show(context, R.string.google_pay_error_tip01);
                break;
            case 2:
                ToastUtils.show(context, R.string.google_pay_error_tip02);
                break;
            case 3:
                ToastUtils.show(context, R.string.google_pay_error_tip03);
                break;
            case 4:
                ToastUtils.show(context, R.string.google_pay_error_tip04);
                break;
            case 5:
                ToastUtils.show(context, R.string.google_pay_error_tip05);
                break;
            case 6:
                ToastUtils.show(context, R.string.google_pay_error_tip06);
                break;
            case 7:
                ToastUtils.show(context, R.string.google_pay_error_tip07);
                break;
            case 8:
                ToastUtils.show(context, R.string.google_pay_error_tip08);
                break;
            default:
                break;
        }
    }

    // Logging is disabled.
    private void log(String msg) {
    }

    /**
     * 检查Google支付服务功能和版本.
     *
     * @param context 当前Activity
     * @return Google Play服务是否可用
     */
    public boolean checkPlayServices(Activity context) {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 2404;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context.getApplicationContext());
        // Available services return true without any UI.
        if (resultCode == com.google.android.gms.common.api.CommonStatusCodes.SUCCESS) {
            return true;
        }
        // A resolvable problem shows a dialog that back can cancel but an outside tap cannot; the
        // method returns false either way.
        if (googleApiAvailability.isUserResolvableError(resultCode)) {
            Dialog dialog = googleApiAvailability.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // Both listeners only dismiss the dialog; no result is passed back to the caller.
            dialog.setOnDismissListener(GooglePayManager::dismissDialog2);
            dialog.setOnCancelListener(GooglePayManager::dismissDialog);
            dialog.show();
        }
        return false;
    }

    private static void dismissDialog2(DialogInterface dialog) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Is Google User.
     *
     * @return whether Google Pay is available
     */
    public boolean isVipUser() {
        // Reads the flag persisted by a successful setup; release does not clear it.
        return AppPrefs.isGooglePayAvailable();
    }

    /**
     * 清除支付模块的数据。
     */
    public void release() {
        try {
            // The helper is disposed only once setup finished; it is nulled either way so late
            // listener calls return early.
            if (iabHelper != null && iabHelper.isSetupDone()) {
                iabHelper.dispose();
            }

            iabHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if disposal throws, so the manager still ends uninitialized with no sku,
            // payload, callback or pending report.
            initialized = false;
            productId = "";
            orderId = "";
            callback = null;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }

    /**
     * Checks whether the given request code is the one used for purchase requests.
     *
     * @param requestCode the request code to check.
     * @return whether it's the purchase request or not.
     */
    public boolean isPurchaseRequestCode(int requestCode) {
        return requestCode == REQUEST_CODE_PURCHASE;
    }

}
