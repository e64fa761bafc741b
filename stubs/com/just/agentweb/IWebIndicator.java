// Stand-in for AgentWeb 4.0 (not served by Maven Central): gives the page-load indicator of a web view.
package com.just.agentweb;

import android.view.View;

public interface IWebIndicator {
    /** The progress view shown while a page loads, or null without one. */
    View offer();
}
