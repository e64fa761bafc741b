// Stand-in for Google Analytics classes missing from play-services-analytics 17 (they live in the unserved -impl artifact): a tracker; with no analytics backend reachable, hits are written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final int configResId;

    Tracker(GoogleAnalytics analytics, int configResId) {
        this.analytics = analytics;
        this.configResId = configResId;
    }

    /** A dry run drops the hit; otherwise it is logged. */
    public void send(Map<String, String> params) {
        if (analytics.isDryRunEnabled()) {
            return;
        }
        Log.d("GAv4", "tracker 0x" + Integer.toHexString(configResId) + " hit " + params);
    }
}
