/*
 * No button of the buy-PRO dialog from GraphTouchListener. It records a "Don't buy pro" event and
 * cancels the dialog, leaving purchaseMode unchanged.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

class DontBuyProClickListener implements DialogInterface.OnClickListener {
    final GraphTouchListener listener;

    DontBuyProClickListener(GraphTouchListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        EasyTracker.getTracker().sendEvent("Button", "Don't buy pro", "1", Long.valueOf(1));
        dialog.cancel();
    }
}
