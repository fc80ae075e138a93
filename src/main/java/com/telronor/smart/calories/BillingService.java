/*
 * Runs in-app billing as an Android service. onStart passes each intent and its start id to
 * handleCommand, which picks a path by the intent's action. Those paths confirm notifications,
 * fetch purchase information, verify signed purchase data, or hand a response code to the
 * BillingRequest stored under that request id in requestCallbacks. Requests are built around this
 * service and started with runRequest. Once the store's binder connects, processPendingRequests
 * drains the static pendingRequests queue and then stops the service. The binder, the queue and
 * the callback map are static, so every instance of this class shares them.
 */
package com.telronor.smart.calories;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {
    /**
     * Binder proxy to the store's billing service. It is set in onServiceConnected and cleared to
     * null in onServiceDisconnected.
     */
    static IMarketBillingService marketService;
    /**
     * Requests waiting for a connection, in FIFO order. processPendingRequests only peeks at the
     * head, and removes it only after it has run.
     */
    static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    /**
     * Maps a request id to the request that should get its response code. handleResponse removes
     * each entry once its response arrives.
     */
    static HashMap<Long, BillingRequest> requestCallbacks = new HashMap<Long, BillingRequest>();

    /**
     * Attaches the given Context as this service's base, so Context calls such as bindService have
     * something to delegate to.
     */
    public void setBaseContext(Context context) {
        attachBaseContext(context);
    }

    /**
     * The int is the service start id. It is passed into every request so that a later stopSelf
     * can refer to this start.
     */
    public void handleCommand(Intent intent, int i)
    {
        String action;
        if(intent != null)
        {
            action = intent.getAction();
            if("com.example.subscriptions.CONFIRM_NOTIFICATION".equals(action))
            {
                String notifyIds[] = intent.getStringArrayExtra("notification_id");
                confirmNotifications(i, notifyIds);
            } else
            if("com.example.subscriptions.GET_PURCHASE_INFORMATION".equals(action))
            {
                // The single notification id is wrapped in a one-element array, so it can use the
                // same array-taking request as the confirm path.
                String notifyIds[] = new String[1];
                notifyIds[0] = intent.getStringExtra("notification_id");
                requestPurchaseInfo(i, notifyIds);
            } else
            if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
            {
                String s = intent.getStringExtra("inapp_signed_data");
                String s1 = intent.getStringExtra("inapp_signature");
                handlePurchaseData(i, s, s1);
            } else
            if("com.android.vending.billing.RESPONSE_CODE".equals(action))
            {
                long requestId = intent.getLongExtra("request_id", Constants.NO_REQUEST_ID);
                // If the extra is missing, the default is RESULT_ERROR's ordinal, so an intent
                // without a code is treated as an error.
                ResponseCode responseCode = ResponseCode.fromInt(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal()));
                handleResponse(requestId, responseCode);
            }
        }
    }

    private void handlePurchaseData(int i, String s, String s1)
    {
        // A null result skips all processing. Confirmation and analytics happen only for data that
        // verifyPurchase returns.
        ArrayList arraylist = NonceGenerator.verifyPurchase(s, s1);
        if(arraylist != null)
        {
            ArrayList arraylist1 = new ArrayList();
            Iterator iterator = arraylist.iterator();
            do
            {
                // Every purchase is sent to analytics. Only purchases that carry a notification id
                // are collected for confirmation.
                if(!iterator.hasNext())
                    break;
                PurchaseData purchasedata = (PurchaseData)iterator.next();
	        if(purchasedata.notificationId != null)
                    arraylist1.add(purchasedata.notificationId);
        	AnalyticsHub.submitAsync(this, purchasedata.purchaseState, purchasedata.productId, purchasedata.orderId, purchasedata.purchaseTime, purchasedata.developerPayload);
            } while(true);
            // Confirmation is sent only when at least one id was collected, and all the ids go out
            // in one request.
            if(!arraylist1.isEmpty())
            {
                Intent intent = new Intent(TasksActivity.subscribeAction);
                String as[] = new String[arraylist1.size()];
                as = (String[])arraylist1.toArray(as);
                confirmNotifications(i, as);
            }
        }
    }

    private void handleResponse(long requestId, ResponseCode responseCode)
    {
        // An unknown id gives null and is ignored. The remove runs either way, so each id is acted
        // on at most once.
        BillingRequest request = requestCallbacks.get(requestId);
        if(request != null)
            request.responseCodeReceived(responseCode);
        requestCallbacks.remove(requestId);
    }

    private boolean confirmNotifications(int startId, String notifyIds[])
    {
        return new ConfirmNotificationsRequest(this, startId, notifyIds).runRequest();
    }

    private boolean requestPurchaseInfo(int startId, String notifyIds[])
    {
        return new GetPurchaseInfoRequest(this, startId, notifyIds).runRequest();
    }

    public void onServiceConnected(ComponentName name, IBinder service)
    {
	marketService = IMarketBillingService.Stub.asInterface(service);
	// Queued requests are retried as soon as the binder is available.
	processPendingRequests();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        Log.w("BillingService", "Billing service disconnected");
        marketService = null;
    }

    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service. It is driven only by start
        // intents.
        return null;
    }

    public void onStart(Intent intent, int i)
    {
	// Entry point for every start intent. The start id is forwarded so that processPendingRequests
	// can later stop this start.
	handleCommand(intent, i);
    }
    
    final boolean bindMarketService()
    {
        boolean flag;
        try
        {
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // Android 5+ refuses implicit service intents, so the store's package is named.
            intent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the store's service if needed. The result comes later,
            // through onServiceConnected.
            if(!bindService(intent, this, Context.BIND_AUTO_CREATE))
            {
                Log.e("BillingService", "Could not bind to service.");
                flag = false;
            } else
            {
                flag = true;
            }
        }
        catch(SecurityException e)
        {
            Log.e("BillingService", "Security exception: " + e);
            flag = false;
        }
        return flag;
    }
    
    /**
     * Runs queued requests in order. If the head cannot run because there is no connection, it
     * binds and returns, leaving that request at the head so onServiceConnected can retry it.
     * After the queue empties, stopSelf is called with the highest start id seen. For example,
     * runs with start ids 3 and 5 lead to stopSelf(5). If nothing ran, maxStartId stays -1 and the
     * service keeps running.
     */
    private void processPendingRequests() {
        int maxStartId = -1;
        do {
            BillingRequest request = pendingRequests.peek();
            if (request == null) {
                break;
            }
            if (request.runIfConnected()) {
                pendingRequests.remove();
                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                bindMarketService();
                return;
            }
        } while (true);
        if (maxStartId >= 0) {
            stopSelf(maxStartId);
        }
    }
    
    @Deprecated
    public boolean checkBillingSupported() {
        CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(this);
        return request.runRequest();
    }
    
    public boolean checkBillingSupported(String itemType) {
        CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(this, itemType);
        return request.runRequest();
    }
    
    /**
     * The request is built and run at once. The boolean is whatever runRequest reports.
     */
    public boolean requestPurchase(String itemId, String itemType, String developerPayload) {
        PurchaseRequest request = new PurchaseRequest(this, itemId, itemType, developerPayload);
        return request.runRequest();
    }
    
    public boolean requestPurchaseHistory() {
        RestoreTransactionsRequest request = new RestoreTransactionsRequest(this);
        return request.runRequest();
    }

}
