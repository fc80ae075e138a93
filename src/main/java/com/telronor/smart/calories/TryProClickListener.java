/*
 * Yes button of the try-PRO dialog. It logs the event and sets the stored use count to 1, keeping
 * the other purchase entries. It then shows the PRO info, switches purchaseMode to trial and hides
 * the go-to-PRO button.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

class TryProClickListener implements DialogInterface.OnClickListener {
    final GraphTouchListener listener;

    TryProClickListener(GraphTouchListener listener) { this.listener = listener; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        EasyTracker.getTracker().sendEvent("Button", "Try pro", "1", Long.valueOf(1));
        int purchaseInfo[] = AppDatabase.getPurchaseCounts(this.listener.activity.skuIds);
        // A count of 1 moves it off zero, so ButtonClickListener's trial branch no longer applies.
        AppDatabase.setPurchaseDetails(this.listener.activity.skuIds[purchaseInfo[3]], purchaseInfo[0], 1, purchaseInfo[2]);
        this.listener.activity.showProInfo();
        TasksActivity.purchaseMode = TasksActivity.MODE_TRIAL;
        this.listener.activity.goToProButton.setVisibility(View.GONE);
    }
}
