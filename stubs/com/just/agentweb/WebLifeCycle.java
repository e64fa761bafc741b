// Stand-in for AgentWeb 4.0 (not served by Maven Central): forwards the activity's life cycle to the web view.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
