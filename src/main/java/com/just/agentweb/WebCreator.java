/*
 * Contract that creates a WebView and exposes it and its parent FrameLayout.
 */
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public interface WebCreator extends IWebIndicator {
   public  WebCreator create();
  public   WebView getWebView();
  public   FrameLayout getWebParentLayout();
}
