/*
 * No button of the try-PRO dialog from GraphTouchListener. It records a "Don't try pro" event and
 * cancels the dialog; no trial count or mode is changed.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

class DontTryProClickListener implements DialogInterface.OnClickListener {
    final GraphTouchListener listener;

    DontTryProClickListener(GraphTouchListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        EasyTracker.getTracker().sendEvent("Button", "Don't try pro", "1", Long.valueOf(1));
        dialog.cancel();
    }
}
