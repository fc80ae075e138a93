package com.telronor.smart.calories;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store for the purchase data behind notification ids. The answer comes back as a
 * PURCHASE_STATE_CHANGED broadcast carrying the nonce sent here.
 */
class GetPurchaseInfoRequest extends BillingRequest {
    final String[] notifyIds;
    long mNonce;

    public GetPurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long execute() throws RemoteException {
        mNonce = NonceGenerator.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", mNonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", Constants.NO_REQUEST_ID);
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        // The request failed, so its nonce is dropped.
        NonceGenerator.removeNonce(mNonce);
    }
}
