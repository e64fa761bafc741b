/*
 * Displays a web page whose title and URL come from the launching Intent's "title" and "base_url"
 * extras, using the com.tencent.smtt WebView. onCreate reads the extras, binds the views and then
 * configures and loads the WebView, so the extras are in place before setupWebView runs. Loading
 * drives a top progress bar that follows real progress up to 80, then animates to 100 and fades
 * out. A load error instead hides the page, plays a two-step animation and reveals a tap-to-retry
 * view. The back key walks the page history before leaving.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.BaseActivity;
import com.briribex.pdfreader.widget.SdkInitializer;
import com.briribex.pdfreader.widget.WebView.HProgressBarLoading;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import briribex.kmdatacenter.util.NetworkUtils;

public class HelpWebActivity extends BaseActivity {

    private ImageView backView;
    private TextView titleView;
    private TextView rightView;
    private TextView badNetView;
    private WebView webView;
    private HProgressBarLoading progressBar;
    private String pageTitle;
    private String baseUrl;
    /**
     * Set when progress first reaches 80 and cleared when the closing animation ends, so the 100%
     * animation starts at most once per load.
     */
    private boolean pageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_help_web);
        // If the extras are missing, pageTitle and baseUrl stay null and are passed on as null.
        if (getIntent() != null) {
            pageTitle = getIntent().getStringExtra("title");
            baseUrl = getIntent().getStringExtra("base_url");
        }
        bindViews();
        SdkInitializer.getInstance().initTitleStatusBarFontColor(this);
        setupWebView();
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // JavaScript is enabled, while file-URL access from file URLs is turned off. From
        // Lollipop, mixed HTTP content inside HTTPS pages is refused.
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // With no network, progress updates are ignored and the bar is left as it is.
                if (!NetworkUtils.isNetworkAvailable(HelpWebActivity.this)) {
                    return;
                }
                if (View.VISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // From 80 on, real progress is no longer shown and the bar animates to 100 over
                // 3000 ms before calling resetLoading. For example, updates of 30 and 60 set the
                // bar directly, 85 starts the animation, and a later 100 returns early because
                // pageLoaded is already true.
                if (newProgress >= 80) {
                    if (pageLoaded) return;
                    progressBar.setProgressAnimated(100, 3000, this::resetLoading);
                    pageLoaded = true;
                } else {
                    progressBar.setNormalProgress(newProgress);
                }
            }

            // Runs when the 100% animation ends. It calls showContent(true), which hides the retry
            // view and fades the bar, then clears pageLoaded so that a reload can animate again.
            private void resetLoading() {
                showContent(true);
                pageLoaded = false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                showLoadError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理跳转
                if (url.endsWith("https://pdfreader.example/")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(baseUrl);
    }

    /**
     * Error path: the page is hidden and a two-stage progress plays, to 80 over 3500 ms and then
     * to 100 over another 3500 ms. It ends in showContent(false) about 7 seconds after the error.
     */
    private void showLoadError() {
        webView.setVisibility(View.INVISIBLE);
        if (View.VISIBLE != progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgressAnimated(80, 3500, this::showNearlyDone);
    }

    private void showNearlyDone() {
        progressBar.setProgressAnimated(100, 3500, this::onLoadFinished);
    }

    private void onLoadFinished() {
        showContent(false);
    }

    /**
     * isBad sets the retry view's visibility. True, from the normal finish, makes it INVISIBLE;
     * false, from the error path, makes it VISIBLE. Either way the bar is pinned at 100 and then
     * faded out, and the click listener is attached again on each call.
     */
    private void showContent(boolean isBad) {
        progressBar.setNormalProgress(100);
        badNetView.setVisibility(isBad ? View.INVISIBLE : View.VISIBLE);
        badNetView.setOnClickListener(this::onRetryClick);
        clearFragments();
    }

    /**
     * Retry does nothing while offline. Otherwise it hides the retry view, shows the page and
     * reloads it, which restarts the progress flow.
     */
    private void onRetryClick(View view) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            badNetView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    /**
     * Fades the bar from full to zero alpha over 1000 ms and sets it GONE in onAnimationEnd. A
     * finished view animation does not keep its end state, so without that step the bar would
     * reappear fully opaque.
     */
    private void clearFragments() {
        // 消失
        AnimationSet appearAnimation = createFadeAnimation(this);
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        progressBar.startAnimation(appearAnimation);
    }

    /**
     * 创建渐变动画
     *
     * @param context 上下文
     * @return 动画集合
     */
    private AnimationSet createFadeAnimation(Context context) {
        // 渐变时间
        int alphaDuration = 1000;
        AnimationSet animationSet = new AnimationSet(context, null);
        // 渐变动画
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
        alpha.setDuration(alphaDuration);
        animationSet.addAnimation(alpha);
        return animationSet;
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (HProgressBarLoading) findViewById(R.id.top_progress);
        badNetView = (TextView) findViewById(R.id.tv_center_badnet);
        backView = (ImageView) findViewById(R.id.id_cus_toolbar_back);
        backView.setOnClickListener(this::onBackClick);
        titleView = (TextView) findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(pageTitle);
        rightView = (TextView) findViewById(R.id.id_cus_toolbar_right_tv);
        rightView.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the page history first. Only when there is no page to go back to does
        // the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { // 表示按返回键时的操作
            webView.goBack(); // 后退
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The WebView is destroyed only when the activity is finishing, not on every stop, so
        // moving to the background keeps the loaded page.
        if (isFinishing()) {
            if (webView != null) {
                webView.destroy();
            }
            webView = null;
        }
        super.onStop();
    }
}
