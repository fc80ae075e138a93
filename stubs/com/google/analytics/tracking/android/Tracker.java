/*
 * Stand-in for the tracker of the Google Analytics SDK for Android that EasyTracker.getTracker()
 * returns (an analytics service). It only logs, through android.util.Log, what it is sent.
 * Written from the app's calls alone.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    Tracker() {
    }

    public void sendView(String screen) {
        Log.i(EasyTracker.TAG, "sendView " + screen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i(EasyTracker.TAG, "sendEvent " + category + " / " + action + " / " + label + " / " + value);
    }

    public void setCustomDimension(int index, String value) {
        Log.i(EasyTracker.TAG, "setCustomDimension " + index + " = " + value);
    }

    public void setReferrer(String referrer) {
        Log.i(EasyTracker.TAG, "setReferrer " + referrer);
    }

    public void setCampaign(String campaign) {
        Log.i(EasyTracker.TAG, "setCampaign " + campaign);
    }
}
