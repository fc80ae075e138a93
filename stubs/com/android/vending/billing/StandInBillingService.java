/*
 * Stand-in for the store's in-app billing service (version 2 protocol) that the app binds with
 * "com.android.vending.billing.MarketBillingService.BIND". It answers unpaid: billing is
 * supported and nothing is bought. A purchase gets a checkout PendingIntent that completes
 * nothing; restoring transactions is OK with nothing restored. After each request it sends the
 * store's RESPONSE_CODE broadcast for the request id. Only a test's own call (setResponseCode,
 * setPurchaseResponseCode, sendNotify, sendPurchaseStateChanged) makes it report anything else.
 * Written from the app's calls.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class StandInBillingService extends Service {
    static final String TAG = "StandInBillingService";

    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    /** The checkout the PURCHASE_INTENT points at; nothing answers it. */
    public static final String ACTION_CHECKOUT = "com.android.vending.billing.StandIn.CHECKOUT";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private static int responseCode = RESULT_OK;
    private static int purchaseResponseCode = RESULT_USER_CANCELED;
    private static long nextRequestId = 1;
    private static final ArrayList<Bundle> requests = new ArrayList<Bundle>();

    /** For tests: the RESPONSE_CODE every request gets, in its answer and its broadcast. */
    public static synchronized void setResponseCode(int code) {
        responseCode = code;
    }

    /** For tests: the RESPONSE_CODE broadcast for a purchase (default: user canceled). */
    public static synchronized void setPurchaseResponseCode(int code) {
        purchaseResponseCode = code;
    }

    /** For tests: back to billing supported, nothing bought, no requests seen. */
    public static synchronized void reset() {
        responseCode = RESULT_OK;
        purchaseResponseCode = RESULT_USER_CANCELED;
        requests.clear();
    }

    /** For tests: the request bundles received so far. */
    public static synchronized ArrayList<Bundle> getRequests() {
        return new ArrayList<Bundle>(requests);
    }

    /** For tests: sends the store's IN_APP_NOTIFY for a notification id. */
    public static void sendNotify(Context context, String notificationId) {
        Intent intent = new Intent(ACTION_NOTIFY);
        intent.setPackage(context.getPackageName());
        intent.putExtra("notification_id", notificationId);
        context.sendBroadcast(intent);
    }

    /** For tests: sends the store's PURCHASE_STATE_CHANGED with the given data and signature. */
    public static void sendPurchaseStateChanged(Context context, String signedData, String signature) {
        Intent intent = new Intent(ACTION_PURCHASE_STATE_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("inapp_signed_data", signedData);
        intent.putExtra("inapp_signature", signature);
        context.sendBroadcast(intent);
    }

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    Bundle answer(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        int code;
        int laterCode;
        long requestId;
        synchronized (StandInBillingService.class) {
            requests.add(new Bundle(request));
            code = responseCode;
            laterCode = responseCode;
            requestId = nextRequestId++;
        }
        Log.i(TAG, "request " + method + " from " + packageName);

        Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", code);
            return response;
        }
        if ("REQUEST_PURCHASE".equals(method)) {
            synchronized (StandInBillingService.class) {
                if (code == RESULT_OK) {
                    laterCode = purchaseResponseCode;
                }
            }
            Intent checkout = new Intent(ACTION_CHECKOUT);
            checkout.setPackage(getPackageName());
            PendingIntent purchaseIntent = PendingIntent.getBroadcast(this, (int) requestId, checkout,
                    PendingIntent.FLAG_IMMUTABLE);
            response.putParcelable("PURCHASE_INTENT", purchaseIntent);
        } else if (!"GET_PURCHASE_INFORMATION".equals(method)
                && !"RESTORE_TRANSACTIONS".equals(method)
                && !"CONFIRM_NOTIFICATIONS".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        response.putInt("RESPONSE_CODE", code);
        response.putLong("REQUEST_ID", requestId);
        sendResponseCodeLater(packageName, requestId, laterCode);
        return response;
    }

    /**
     * Posted, so the app has stored the request id before the answer comes.
     */
    private void sendResponseCodeLater(final String packageName, final long requestId, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Intent intent = new Intent(ACTION_RESPONSE_CODE);
                intent.setPackage(packageName != null ? packageName : getPackageName());
                intent.putExtra("request_id", requestId);
                intent.putExtra("response_code", code);
                sendBroadcast(intent);
            }
        });
    }
}
