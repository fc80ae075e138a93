/*
 * Stand-in for EasyTracker of the Google Analytics SDK for Android (an analytics service). It
 * sends nothing anywhere: it only logs, through android.util.Log, what the app hands it. Written
 * from the app's calls alone.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    static final String TAG = "EasyTracker";

    private static EasyTracker instance;
    private static Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public void setContext(Context context) {
        Log.i(TAG, "setContext " + context);
    }

    public void activityStart(Activity activity) {
        Log.i(TAG, "activityStart " + (activity == null ? null : activity.getClass().getName()));
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + (activity == null ? null : activity.getClass().getName()));
    }
}
