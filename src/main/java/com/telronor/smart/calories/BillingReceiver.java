/*
 * Only three store actions start BillingService; each is repacked with just the extras that action
 * needs. The notify action is renamed, while the response and purchase state actions keep their
 * own names.
 */
package com.telronor.smart.calories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the store's billing broadcasts and hands each to BillingService with the action and
 * extras BillingService.handleCommand reads. Unknown actions are ignored.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent service = new Intent(context, BillingService.class);

        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            // A notify broadcast carries only an id, so it becomes a purchase information request
            // for that notification.
            service.setAction("com.example.subscriptions.GET_PURCHASE_INFORMATION");
            service.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            service.setAction(action);
            // If an extra is missing, the request id falls back to Constants.NO_REQUEST_ID and the
            // code falls back to RESULT_ERROR's ordinal, so a broadcast without a code is treated
            // as an error.
            service.putExtra("request_id", intent.getLongExtra("request_id", Constants.NO_REQUEST_ID));
            service.putExtra("response_code", intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal()));
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            service.setAction(action);
            // The signed data and its signature are passed on unchanged; they are checked later in
            // the service path.
            service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
            service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
        } else {
            // Returning here, before startService, means an unknown action starts no service.
            return;
        }
        context.startService(service);
    }
}
