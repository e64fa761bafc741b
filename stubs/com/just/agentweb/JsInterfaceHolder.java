// Stand-in for AgentWeb 4.0 (not served by Maven Central): registers Java objects for the page's JavaScript.
package com.just.agentweb;

public interface JsInterfaceHolder {
    /** Exposes the object's @JavascriptInterface methods to JavaScript as window[name]. */
    JsInterfaceHolder addJavaObject(String name, Object object);
}
