package com.telronor.smart.calories;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * Base of the requests sent to the market billing service. A request runs at once when the
 * service is bound, and otherwise waits in BillingService.pendingRequests until it is.
 */
abstract class BillingRequest {
    final BillingService service;
    private final int startId;
    protected long requestId;

    public BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    public int getStartId() {
        return startId;
    }

    /**
     * Runs the request now if the service is bound, or queues it and binds. False only when the
     * service cannot be bound.
     */
    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        if (service.bindMarketService()) {
            BillingService.pendingRequests.add(this);
            return true;
        }
        return false;
    }

    /**
     * Sends the request if the service is bound. A request id of 0 or more is kept so the later
     * RESPONSE_CODE broadcast reaches responseCodeReceived.
     */
    public boolean runIfConnected() {
        if (BillingService.marketService != null) {
            try {
                requestId = execute();
                if (requestId >= 0) {
                    BillingService.requestCallbacks.put(requestId, this);
                }
                return true;
            } catch (RemoteException e) {
                onRemoteException(e);
            }
        }
        return false;
    }

    /**
     * Sends the request and returns the store's request id, or Constants.NO_REQUEST_ID.
     */
    protected abstract long execute() throws RemoteException;

    /**
     * The binder is dropped, so the next request binds again.
     */
    protected void onRemoteException(RemoteException e) {
        Log.w("BillingService", "remote billing service crashed");
        BillingService.marketService = null;
    }

    /**
     * Called with the store's RESPONSE_CODE for this request. Does nothing unless overridden.
     */
    protected void responseCodeReceived(ResponseCode responseCode) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        ResponseCode responseCode = ResponseCode.fromInt(response.getInt("RESPONSE_CODE"));
        Log.i("BillingService", method + " received " + responseCode.toString());
    }
}
