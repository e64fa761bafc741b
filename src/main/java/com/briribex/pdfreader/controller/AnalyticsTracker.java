/*
 * Holds Google Analytics trackers built from two XML configs and sends event hits through the
 * global one. init must run before sendEvent, because the trackers are static fields that start
 * out null.
 */
package com.briribex.pdfreader.controller;

import android.content.Context;

import com.belvolix.pdfreader.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker
{
    private static Tracker globalTracker, googleTracker;

    private AnalyticsTracker() {
    }

    private static class SingletonHolder {
        private static final AnalyticsTracker instance = new AnalyticsTracker();
    }

    public static AnalyticsTracker getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * setDryRun(false) makes hits actually go out. Calling init again rebuilds both trackers.
     */
    public synchronized void init(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setDryRun(false);
        globalTracker = analytics.newTracker(R.xml.global_tracker);
        googleTracker = analytics.newTracker(R.xml.google_tracker);
    }

    /**
     * Builds the label from the class's simple name, the given label and a fixed suffix, joined by
     * underscores. For example, MainActivity with label open gives MainActivity_open_ followed by
     * the suffix. Any exception, including a null tracker when init has not run, is printed and
     * the event is dropped.
     */
    public void sendEvent(Class clazz, String category, String action, String eventLabel) {
        try {
            StringBuffer sb = new StringBuffer(clazz.getSimpleName())
                    .append("_")
                    .append(eventLabel)
                    .append("_")
                    .append("17PDF_xiaomi_4.5.0");
            globalTracker.send(new HitBuilders
                    .EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(sb.toString())
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
