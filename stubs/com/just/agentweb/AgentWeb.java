// Stand-in for AgentWeb 4.0 (not served by Maven Central): builds an android.webkit.WebView with a progress indicator inside a given parent and drives it (load, back, JS bridge, life cycle).
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * with(activity).setAgentWebParent(...).useDefaultIndicator().setWebViewClient(...)
 * .setSecurityType(...).createAgentWeb().ready().go(url)
 */
public class AgentWeb {

    /** STRICT_CHECK refuses JavaScript objects before Android 4.2, where every public method would be reachable. */
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebCreator webCreator;
    private final WebViewClient webViewClient;
    private final SecurityType securityType;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final JsAccessEntrace jsAccessEntrace;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(CommonBuilder builder) {
        this.webCreator = new DefaultWebCreator(builder.activity, builder.parent, builder.layoutParams, builder.useIndicator);
        this.webViewClient = builder.webViewClient != null ? builder.webViewClient : new WebViewClient();
        this.securityType = builder.securityType;
        this.jsInterfaceHolder = this::addJavaObject;
        this.jsAccessEntrace = this::quickCallJs;
        this.webLifeCycle = new WebLifeCycle() {
            @Override
            public void onResume() {
                getWebView().onResume();
                getWebView().resumeTimers();
            }

            @Override
            public void onPause() {
                getWebView().onPause();
                getWebView().pauseTimers();
            }

            @Override
            public void onDestroy() {
                WebView webView = getWebView();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        };
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    private WebView getWebView() {
        return webCreator.getWebView();
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes one page back in the web view's history; false when there is none. */
    public boolean back() {
        WebView webView = getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private JsInterfaceHolder addJavaObject(String name, Object object) {
        if (securityType == SecurityType.STRICT_CHECK && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return jsInterfaceHolder;
        }
        // This stub adds any object without checking its methods, unlike AgentWeb, which throws
        // when the object has no method marked @JavascriptInterface.
        getWebView().addJavascriptInterface(object, name);
        return jsInterfaceHolder;
    }

    private void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) js.append(',');
                String p = params[i] == null ? "" : params[i].replace("\\", "\\\\").replace("'", "\\'");
                js.append('\'').append(p).append('\'');
            }
        }
        js.append(')');
        WebView webView = getWebView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js.toString(), null);
        } else {
            webView.loadUrl(js.toString());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void ready() {
        webCreator.create();
        WebView webView = getWebView();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        final ProgressBar indicator = (ProgressBar) webCreator.offer();
        WebListenerManager listeners = new DefaultWebListenerManager();
        listeners.setWebViewClient(webView, webViewClient);
        listeners.setWebChromeClient(webView, new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder builder = new CommonBuilder(activity);
            builder.parent = parent;
            builder.layoutParams = layoutParams;
            return new IndicatorBuilder(builder);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        /** A thin horizontal progress bar along the top of the page. */
        public CommonBuilder useDefaultIndicator() {
            builder.useIndicator = true;
            return builder;
        }
    }

    public static class CommonBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams layoutParams;
        boolean useIndicator;
        WebViewClient webViewClient;
        SecurityType securityType = SecurityType.DEFAULT_CHECK;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean ready;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Puts the web view into its parent and sets it up. */
        public PreAgentWeb ready() {
            if (!ready) {
                agentWeb.ready();
                ready = true;
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.getWebView().loadUrl(url);
            return agentWeb;
        }
    }

    /** Makes the web view and its parent frame, with the indicator on top. */
    static class DefaultWebCreator implements WebCreator {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams layoutParams;
        private final boolean useIndicator;
        private FrameLayout frame;
        private WebView webView;
        private ProgressBar indicator;

        DefaultWebCreator(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams, boolean useIndicator) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
            this.useIndicator = useIndicator;
        }

        @Override
        public WebCreator create() {
            if (frame != null) {
                return this;
            }
            frame = new FrameLayout(activity);
            webView = new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            if (useIndicator) {
                indicator = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                indicator.setMax(100);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(indicator, new FrameLayout.LayoutParams(-1, Math.max(1, height)));
            }
            if (parent != null) {
                if (layoutParams != null) {
                    parent.addView(frame, layoutParams);
                } else {
                    parent.addView(frame);
                }
            }
            return this;
        }

        @Override
        public WebView getWebView() {
            create();
            return webView;
        }

        @Override
        public FrameLayout getWebParentLayout() {
            create();
            return frame;
        }

        @Override
        public View offer() {
            return indicator;
        }
    }

    static class DefaultWebListenerManager implements WebListenerManager {
        @Override
        public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
            webView.setDownloadListener(downloadListener);
            return this;
        }

        @Override
        public WebListenerManager setWebChromeClient(WebView webView, WebChromeClient webChromeClient) {
            webView.setWebChromeClient(webChromeClient);
            return this;
        }

        @Override
        public WebListenerManager setWebViewClient(WebView webView, WebViewClient webViewClient) {
            webView.setWebViewClient(webViewClient);
            return this;
        }
    }
}
