/*
 * Contract for attaching download, chrome and client listeners to a given WebView; each setter
 * returns a WebListenerManager, so calls can be chained.
 */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebListenerManager {
   public  WebListenerManager setDownloader(WebView webView, android.webkit.DownloadListener downloadListener);
    public WebListenerManager setWebChromeClient(WebView webView, WebChromeClient webChromeClient);
    public  WebListenerManager setWebViewClient(WebView webView, WebViewClient webViewClient);
}
