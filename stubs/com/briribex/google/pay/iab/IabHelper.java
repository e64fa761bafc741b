// Stand-in for the Google Play billing helper (Play billing cannot be reached here): a billing service that answers UNPAID; only a test's own setPaidForTest call makes a product purchasable and bought.
package com.briribex.google.pay.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store behind this helper offers nothing and nobody owns anything, so queries find no
 * product and purchase flows fail with ITEM_UNAVAILABLE. Setup, query and consume answer on the
 * main thread; purchase flows answer at once, as the helper does when no purchase screen opens.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_DISPOSED = -1013;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Products a test marked as paid: sku to item type. */
    private static final Map<String, String> PAID = new HashMap<>();
    /** Purchases made through this helper and not yet consumed: sku to purchase. */
    private static final Map<String, Purchase> OWNED = new HashMap<>();
    private static int orderCounter;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private boolean debug;
    private String debugTag = "IabHelper";
    private boolean setupDone;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key is ignored here, while the Play billing helper uses it to verify each
     * purchase's signature; purchases here carry an empty signature and nothing checks them.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    /** Test hook, the only way to a paid answer: the sku becomes offered and its purchase flow succeeds. */
    public static void setPaidForTest(String itemType, String sku) {
        synchronized (PAID) {
            PAID.put(sku, itemType);
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debug = enable;
        debugTag = tag;
    }

    private void log(String msg) {
        if (debug) Log.d(debugTag, msg);
    }

    /**
     * Setup succeeds here unless the helper was disposed, and it binds to no billing service, as
     * the Play helper does.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(() -> {
            if (disposed) {
                listener.onIabSetupFinished(new IabResult(IABHELPER_DISPOSED, "Helper disposed"));
                return;
            }
            setupDone = true;
            log("Setup finished");
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /**
     * Unlike the Play helper, which throws IllegalStateException when setup is not done, this
     * query, the purchase flows and consume never check setupDone or disposed.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        synchronized (PAID) {
            for (Purchase p : OWNED.values()) {
                inv.addPurchase(p);
            }
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    String type = PAID.get(sku);
                    if (type == null) continue;
                    try {
                        JSONObject o = new JSONObject();
                        o.put("productId", sku);
                        o.put("type", type);
                        o.put("title", sku);
                        inv.addSkuDetails(new SkuDetails(type, o.toString()));
                    } catch (JSONException e) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, e.getMessage());
                    }
                }
            }
        }
        final IabResult answer = result;
        main.post(() -> listener.onQueryInventoryFinished(answer, inv));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launch(act, sku, ITEM_TYPE_INAPP, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launch(act, sku, ITEM_TYPE_SUBS, listener, extraData);
    }

    /**
     * The activity and request code are ignored, so no purchase screen opens and the listener is
     * called on the caller's thread.
     */
    private void launch(Activity act, String sku, String itemType,
                        OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = null;
        synchronized (PAID) {
            if (itemType.equals(PAID.get(sku))) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("orderId", "STANDIN." + (++orderCounter));
                    o.put("packageName", packageName);
                    o.put("productId", sku);
                    o.put("purchaseTime", System.currentTimeMillis());
                    o.put("purchaseState", 0);
                    o.put("developerPayload", extraData);
                    o.put("purchaseToken", UUID.randomUUID().toString());
                    purchase = new Purchase(itemType, o.toString(), "");
                    OWNED.put(sku, purchase);
                } catch (JSONException e) {
                    purchase = null;
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item is not available for purchase"), null);
        }
    }

    /** No purchase screen is ever opened by this helper, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        boolean consumed;
        synchronized (PAID) {
            consumed = OWNED.remove(purchase.getSku()) != null;
        }
        final IabResult result = consumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        main.post(() -> listener.onConsumeFinished(purchase, result));
    }
}
