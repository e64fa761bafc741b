/*
 * Displays a local HTML file, named by the launching Intent's data URI, in a WebView, and switches
 * to a retry page when a remote page is needed but the network is down. onCreate fills a
 * ViewFlipper with two children: index 0 is the web view layout and index 1 is the no-network
 * layout. Each page that finishes loading is pushed onto the PathHistory singleton. The back key
 * pops that history through goBackPage, and the retry button reloads its top entry. loadUrl and
 * goBackPage share one rule: a non-file URL with no network shows child 1 instead of loading.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.screen.main.browser.PathHistory;
import briribex.kmdatacenter.util.NetworkUtils;

/**
 * 网页阅读 Activity
 *
 */
public class HtmlReaderActivity extends SwipeBackActivity {
    private ViewFlipper viewFlipper;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_html_activity);
        viewFlipper = (ViewFlipper) findViewById(R.id.html_viewFilipper);

        // initWebView must run before loadIntentUrl, because loadUrl uses webView and both flipper
        // children.
        initWebView();

        loadIntentUrl();
    }

    /**
     *  初始化webView
     *
     */
    public void initWebView(){
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent and is attached to the flipper at index 0
        // further down.
        LinearLayout webViewLayout = (LinearLayout) inflater.inflate(R.layout.layout_webview,null);
        webView = (WebView) webViewLayout.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // JavaScript is on, but pages loaded from file URLs may not read other files or reach
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Any URL containing "tel:" is consumed without loading, because true is returned
                // either way. All other links load in this same WebView instead of leaving the
                // app.
                if(url.indexOf("tel:") < 0){
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished URL is recorded here. This is the entry the retry button peeks
                // and goBackPage pops.
                PathHistory.getInstance().push(url);
            }
        });

        webView.setOnKeyListener((View v, int keyCode, KeyEvent event) -> onWebViewKey(v, keyCode, event));

        webView.setOnLongClickListener(HtmlReaderActivity::onWebViewLongClick);


        // 网络失败View初始化
        RelativeLayout noNetWorkLayout = (RelativeLayout) inflater.inflate(R.layout.layout_network_disable,null);
        noNetWorkLayout.findViewById(R.id.network_btn_tryagain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through loadUrl, so with still no network and a non-file URL, the
                // offline view simply stays shown.
                loadUrl(PathHistory.getInstance().peek());
            }
        });

        // These indexes are the ones that the setDisplayedChild calls in loadUrl and goBackPage
        // rely on.
        viewFlipper.addView(webViewLayout,0);
        viewFlipper.addView(noNetWorkLayout,1);
    }

    private boolean onWebViewKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press does not act twice on its matching ACTION_UP.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                // When the WebView can go back, it navigates back only if PathHistory still has
                // entries; otherwise the screen closes.
                if (PathHistory.getInstance()
                        .size() != 0) {
                    goBackPage();
                } else {
                    finish();
                }
                return true;
            }

            // Back with no WebView history closes the screen. Other keys return false, so the
            // WebView still receives them.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * 加载Intent中的URL
     */
    public void loadIntentUrl() {
        Uri uri = getIntent().getData();
        if(uri != null){
            loadUrl("file://" + uri.getPath());
        }
    }

    private void loadUrl(String url) {
        if ((url == null || !url.startsWith("file://")) && !NetworkUtils.isNetworkAvailable(this)) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    private void goBackPage() {
        // Going back to a local page needs no network either.
        WebBackForwardList pages = webView.copyBackForwardList();
        // The target is the entry just before the current one in the back-forward list. An index
        // below 0 gives a null URL, which is then treated as non-local.
        int previous = pages.getCurrentIndex() - 1;
        String url = previous >= 0 ? pages.getItemAtIndex(previous).getUrl() : null;
        if ((url == null || !url.startsWith("file://")) && !NetworkUtils.isNetworkAvailable(this)) {
            viewFlipper.setDisplayedChild(1);
        } else {
            // The current page's entry is dropped here. The page reached by goBack is pushed again
            // by onPageFinished once it finishes.
            PathHistory.getInstance()
                    .pop();
            this.viewFlipper.setDisplayedChild(0);
            webView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one.
            webView.pauseTimers();
        }

        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Returning true consumes the long press, so the WebView's default long-press handling never
     * starts.
     */
    private static boolean onWebViewLongClick(View v) {
        return true;
    }
}
