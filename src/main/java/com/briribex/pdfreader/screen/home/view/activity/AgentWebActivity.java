/*
 * Shows a web page in an AgentWeb view and keeps that page supplied with the login token and
 * category by calling its JavaScript function "call". The URL comes from the "intent_url" extra.
 * When that extra is empty, the URL is built from UrlConfig base URL 5 with payment parameters
 * that depend on the channel; on the Google channel the pay manager is set up first so its VIP
 * status can be read. Web lifecycle events are passed on in onResume, onPause and onDestroy, and
 * purchase results are routed to GooglePayManager. Back presses walk back through the web history
 * before the activity itself handles them.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belvolix.pdfreader.R;
import com.just.agentweb.AgentWeb;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.app.base.mvp2.BasePresenter;
import com.briribex.pdfreader.screen.home.contract.HomeCloudView;
import com.briribex.pdfreader.screen.home.presenter2.WebPayJsBridge;
import com.briribex.pdfreader.utils.ChannelUtils;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

import briribex.kmdatacenter.api.UrlConfig;

public class AgentWebActivity extends MvpActivity implements HomeCloudView {
    public AgentWeb agentWeb;

    @Override
    protected BasePresenter createPresenter() {
        // The bridge comes from clearFragments, which registers it on agentWeb under the name
        // "AndroidWebView", so it depends on agentWeb already being built.
        return clearFragments();
    }

    @Override
    public int getLayoutId() {
        // Portrait is locked on every SDK level except API 26 (O), which keeps its default
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_agent_web;
    }

    @Override
    public void initView() {
        try {
            String url = getIntent().getStringExtra("intent_url");
            if (TextUtils.isEmpty(url)) {
                if (ChannelUtils.isGoogleChannel()) {
                    // The manager is only initialised when Play services are available, but
                    // isVipUser is still queried below either way.
                    if (GooglePayManager.getInstance().checkPlayServices(this)) {
                        GooglePayManager.getInstance().init(this, false);
                    }
                    // The format arguments fill the base URL's placeholders in order: a fixed
                    // client string, the VIP flag, then the payment method list.
                    url = String.format(UrlConfig.getBaseUrl(5),
                            "17PDF_xiaomi_4.5.0",
                            GooglePayManager.getInstance().isVipUser(),
                            "google");
                } else {
                    // On other channels the VIP flag is always false and two non-Google payment
                    // methods are listed.
                    url = String.format(UrlConfig.getBaseUrl(5),
                            "17PDF_xiaomi_4.5.0", false, "alipay,wxpay");
                }
            }
            // The web view is placed in R.id.main_id, and the -1, -1 layout params make it fill
            // that parent.
            agentWeb = AgentWeb.with(this)
                    .setAgentWebParent((LinearLayout) findViewById(R.id.main_id), new LinearLayout.LayoutParams(-1, -1))//传入AgentWeb 的父控件 。
                    .useDefaultIndicator()// 使用默认的进度条样式
                    .setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The values are pushed again once the page has loaded, so a page that
                            // defines "call" late still receives them.
                            refreshJsParams();
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // Here the values are pushed before the default handling runs.
                            refreshJsParams();
                            super.onPageStarted(view, url, favicon);
                        }
                    })//设置 WebViewClient
                    .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                    .createAgentWeb()
                    .ready()
                    .go(url);
        } catch (Exception e) {
            // If anything above throws, agentWeb stays null, and the null checks in the lifecycle
            // methods and refreshJsParams then skip all web work.
            e.printStackTrace();
        }
    }

    protected WebPayJsBridge clearFragments() {
        WebPayJsBridge juLogJsInterface = new WebPayJsBridge();
        agentWeb.getJsInterfaceHolder().addJavaObject("AndroidWebView", juLogJsInterface);
        return juLogJsInterface;
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
            // The current token and category are sent again each time the activity comes back to
            // the foreground.
            refreshJsParams();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    //    对 google支付结果进行回馈
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes claimed by the pay manager are consumed here; all others go to the
        // default handling.
        if (GooglePayManager.getInstance().isPurchaseRequestCode(requestCode)) {
            GooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // goBack is posted as a task on the UI thread.
        runOnUiThread(() -> goBack());
    }

    private void goBack() {
        // back() returns false when the web view has no history left, and only then does the
        // activity's default back handling run; while agentWeb is null a back press does nothing.
        if (agentWeb != null && !agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onDestroy();
        // The pay manager is released only on the Google channel, the same channel on which it was
        // set up.
        if (ChannelUtils.isGoogleChannel())
            GooglePayManager.getInstance().release();

        super.onDestroy();
    }


    public void refreshJsParams() {
        if (agentWeb != null) {
            // The three arguments are passed to the page's "call" function as strings: the token,
            // the category and a fixed number.
            agentWeb.getJsAccessEntrace().quickCallJs("call",
                    AppPrefs.getLoginToken(),
                    AppPrefs.getCategory(),
                    String.valueOf(20415082));
        }
    }
}
