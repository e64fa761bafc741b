// Stand-in for AgentWeb 4.0 (not served by Maven Central): calls into the page's JavaScript.
package com.just.agentweb;

public interface JsAccessEntrace {
    /** Calls the global JavaScript function with the params as string arguments. */
    void quickCallJs(String method, String... params);
}
