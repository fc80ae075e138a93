/*
 * Billing request that asks the market service whether billing is supported, optionally for one
 * item type, and passes the yes/no answer to AnalyticsHub.
 */
package com.telronor.smart.calories;

import android.os.Bundle;
import android.os.RemoteException;

class CheckBillingSupportedRequest extends BillingRequest {
    public String itemType = null;
    final BillingService service;

    /**
     * This form leaves itemType null, so the request carries no ITEM_TYPE key.
     */
    @Deprecated
    public CheckBillingSupportedRequest(BillingService service)
    {
        super(service, -1);
        this.service = service;
    }

    public CheckBillingSupportedRequest(BillingService service, String itemType) {
        super(service, -1);
        this.service = service;
        this.itemType = itemType;
    }

    @Override
    protected long execute()
            throws RemoteException
    {
        Bundle requestBundle = makeRequestBundle("CHECK_BILLING_SUPPORTED");

        if (this.itemType != null) {
            requestBundle.putString("ITEM_TYPE", this.itemType);
        }

        Bundle responseBundle = BillingService.marketService.sendBillingRequest(requestBundle);
        int response = responseBundle.getInt("RESPONSE_CODE");
        // Only a code equal to RESULT_OK's ordinal counts as supported.
        boolean responseCodeOk = (response == ResponseCode.RESULT_OK.ordinal());

        AnalyticsHub.forwardBillingSupported(responseCodeOk, this.itemType);

        // The answer is read at once from responseBundle, so no request id is handed back.
        return Constants.NO_REQUEST_ID;
    }
}
