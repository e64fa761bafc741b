// Stand-in for Google Analytics classes missing from play-services-analytics 17 (they live in the unserved -impl artifact): the per-process analytics instance; it counts started activities and makes trackers.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean dryRun;
    private int startedActivities;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    synchronized boolean isDryRunEnabled() {
        return dryRun;
    }

    /** configResId is the tracker's XML configuration. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, configResId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }
}
