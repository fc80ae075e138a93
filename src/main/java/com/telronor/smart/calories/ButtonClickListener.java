/*
 * Handles the PRO button according to entry 1 of the stored purchase counts. At 30 or more it
 * starts billing requests, at 0 it starts a trial, and any other count does nothing.
 */
package com.telronor.smart.calories;

import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

class ButtonClickListener implements View.OnClickListener {
    final TasksActivity activity;

    ButtonClickListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        int purchaseInfo[] = AppDatabase.getPurchaseCounts(this.activity.skuIds);

        if (purchaseInfo[1] >= 30) {
            this.activity.purchaseListener = PurchaseModel.MANAGED;
            // purchaseListener was just set to MANAGED, so the in-app request always runs. Only
            // when it returns true is a subscription tried, and if that request fails, dialog 3
            // shows.
            if (this.activity.purchaseListener == PurchaseModel.SUBSCRIPTION || this.activity.billingService.requestPurchase(this.activity.proManagedId, "inapp", this.activity.itemId)) {
                if (!this.activity.billingService.requestPurchase(this.activity.proManagedId, "subs", this.activity.itemId)) {
                    EasyTracker.getTracker().sendEvent("Button", "Buy pro", "1", Long.valueOf(1));
                    this.activity.showDialog(3);
                }
            } else {
                // Reached when the in-app request returns false.
                this.activity.showDialog(2);
            }
        } else if (purchaseInfo[1] == 0) {
            EasyTracker.getTracker().sendEvent("Button", "Try pro", "1", Long.valueOf(1));

            // Entries 0 and 2 are written back unchanged and entry 3 picks the SKU, but the count
            // becomes 1.
            AppDatabase.setPurchaseDetails(this.activity.skuIds[purchaseInfo[3]], purchaseInfo[0], 1, purchaseInfo[2]);
            this.activity.showProInfo();
            TasksActivity.purchaseMode = TasksActivity.MODE_TRIAL;
            this.activity.goToProButton.setVisibility(View.GONE);
        }
    }
}
