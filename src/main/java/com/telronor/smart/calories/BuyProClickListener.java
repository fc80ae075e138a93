/*
 * Yes button of the buy-PRO dialog from GraphTouchListener. It logs a "Buy pro" event, then
 * requests a subscription purchase of proManagedId and ignores the result.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.EasyTracker;

class BuyProClickListener implements DialogInterface.OnClickListener {
    final GraphTouchListener listener;

    BuyProClickListener(GraphTouchListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        EasyTracker.getTracker().sendEvent("Button", "Buy pro", "1", Long.valueOf(1));
        this.listener.activity.billingService.requestPurchase(this.listener.activity.proManagedId, "subs", this.listener.activity.itemId);
    }
}
