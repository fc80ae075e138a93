/*
 * Asks the billing market service to restore earlier transactions, sending a fresh nonce with the
 * request. The nonce is kept in mNonce so that a RemoteException can release it again, and
 * response codes are passed on to AnalyticsHub.
 */
package com.telronor.smart.calories;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A request to restore previous transactions.
 */
class RestoreTransactionsRequest extends BillingRequest {
    final BillingService service;
    long mNonce;

    public RestoreTransactionsRequest(BillingService service) {
        super(service, -1);
        this.service = service;
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        super.onRemoteException(e);
        
        // The request failed, so its nonce is dropped.
        NonceGenerator.removeNonce(mNonce);
    }

    @Override
    protected void responseCodeReceived(ResponseCode response) {
        AnalyticsHub.forwardRestoreResponse(service, this, response);
    }

    @Override
    protected long execute() throws RemoteException {
        // The nonce is made before the bundle so that the same value goes into the request and
        // stays available to onRemoteException.
        mNonce = NonceGenerator.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", mNonce);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        // A response with no REQUEST_ID yields Constants.NO_REQUEST_ID, which is -1.
        return response.getLong("REQUEST_ID", Constants.NO_REQUEST_ID);
    }

}
