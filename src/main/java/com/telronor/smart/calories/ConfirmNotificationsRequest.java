/*
 * Confirms delivered billing notifications: execute packs the notification ids into a
 * CONFIRM_NOTIFICATIONS bundle, sends it through the shared market service, logs the response code
 * and returns the request id it gets back.
 */
package com.telronor.smart.calories;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotificationsRequest extends BillingRequest {
    final BillingService service;
    final String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService aService, int aStartId, String[] aNotifyIds) {
        super(aService, aStartId);
        this.service = aService;
        this.notifyIds = aNotifyIds;
    }

    @Override
    protected long execute() throws RemoteException {
        Bundle bundle = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        bundle.putStringArray("NOTIFY_IDS", this.notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(bundle);
        logResponseCode("confirmNotifications", response);
        // When the response carries no REQUEST_ID, the NO_REQUEST_ID constant is returned instead.
        return response.getLong("REQUEST_ID", Constants.NO_REQUEST_ID);
    }
}
