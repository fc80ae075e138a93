/*
 * Asks the store to buy one item. execute builds a REQUEST_PURCHASE bundle and sends it through
 * the static marketService binding. It hands the returned checkout PendingIntent to AnalyticsHub
 * and returns the store's request id. The response code for that id comes back through
 * responseCodeReceived. BillingTest shows that such requests wait in pendingRequests until the
 * store connection is up.
 */
package com.telronor.smart.calories;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to buy an item. The store answers with a PendingIntent for its checkout screen,
 * which is handed to the observer to start.
 */
class PurchaseRequest extends BillingRequest {
    public final String itemId;
    public final String itemType;
    public final String developerPayload;

    public PurchaseRequest(BillingService service, String itemId, String itemType, String developerPayload) {
        super(service, -1);
        this.itemId = itemId;
        this.itemType = itemType;
        this.developerPayload = developerPayload;
    }

    @Override
    protected long execute() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // A null item type or payload is left out of the bundle rather than stored as null. A
        // purchase with type "inapp" therefore reaches the store with ITEM_TYPE set.
        if (itemType != null) {
            request.putString("ITEM_TYPE", itemType);
        }
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // Without a checkout intent there is nothing to start, so the error is logged and
        // NO_REQUEST_ID is returned.
        if (pendingIntent == null) {
            Log.e("BillingService", "Error with requestPurchase");
            return Constants.NO_REQUEST_ID;
        }
        AnalyticsHub.forwardPendingIntent(pendingIntent, new Intent());
        // A response without REQUEST_ID also yields NO_REQUEST_ID, the same value as the failure
        // path above.
        return response.getLong("REQUEST_ID", Constants.NO_REQUEST_ID);
    }

    @Override
    protected void responseCodeReceived(ResponseCode responseCode) {
        // Nothing is decided here; the code is passed on with the service and this request.
        AnalyticsHub.forwardPurchaseResponse(service, this, responseCode);
    }
}
