/*
 * Reacts to billing callbacks for the tasks screen: support checks decide between setting up the
 * database and showing a dialog, purchased item ids are added to the activity's seenItems, and a
 * successful restore marks the database as initialized in the activity's preferences.
 */
package com.telronor.smart.calories;

import android.content.SharedPreferences;
import android.os.Handler;

class BillingObserver extends PurchaseObserver {
    final TasksActivity activity;

    public BillingObserver(TasksActivity context, Handler handler) {
        super(context, handler);
        this.activity = context;
    }

    @Override
    public void onBillingSupported(boolean supported, String type) {
        // Any billing type other than in-app and subscriptions is treated as already purchased
        if (type == null || type.equals("inapp")) {
            // A null type takes the in-app path; when billing is available the database is set up,
            // otherwise dialog 2 is shown.
            if (supported) {
                this.activity.initDatabaseIfNeeded();
            } else {
                this.activity.showDialog(2);
            }
        } else if (type.equals("subs")) {
            this.activity.initDatabaseIfNeeded();
        } else {
            this.activity.showDialog(3);
            TasksActivity.purchaseMode = TasksActivity.MODE_PURCHASED;
            // 8 is View.GONE, so the button is removed from the layout once the mode is set to
            // purchased.
            this.activity.goToProButton.setVisibility(8);
        }
    }

    @Override
    public void onPurchaseStateChanged(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
        if (purchaseState == PurchaseState.PURCHASED) {
            // Only PURCHASED states are recorded; any other state leaves seenItems unchanged.
            this.activity.seenItems.add(itemId);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactionsRequest request, ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            SharedPreferences.Editor editor = this.activity.getPreferences(0).edit();
            // commit writes synchronously, so the flag is stored before this callback returns.
            editor.putBoolean("db_initialized", true);
            editor.commit();
        }
    }

    @Override
    public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
        if (responseCode != ResponseCode.RESULT_OK) {
            if (responseCode != ResponseCode.RESULT_USER_CANCELED) {
            }
        }
    }
}
