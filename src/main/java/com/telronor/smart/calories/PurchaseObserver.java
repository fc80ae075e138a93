/*
 * Base for billing observers bound to a TasksActivity: subclasses handle the four billing
 * callbacks, and this class launches purchase screens and hands purchase state changes to a
 * Handler. The constructor looks up startIntentSender once by reflection, and startPendingIntent
 * later uses it or falls back to PendingIntent.send. postPurchaseStateChanged wraps its arguments
 * in a PurchaseStateRunnable, so onPurchaseStateChanged runs on the handler's thread rather than
 * on the caller's.
 */
package com.telronor.smart.calories;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class PurchaseObserver {

	private final Handler handler;
	private Method startIntentSenderMethod;
	/**
	 * A single argument array is kept and refilled on every startPendingIntent call rather than
	 * allocated per call.
	 */
	private Object[] invokeArgs;
	final TasksActivity activity;
	
	/**
	 * Matches Activity.startIntentSender(IntentSender, Intent, flagsMask, flagsValues,
	 * extraFlags).
	 */
	private static final Class[] START_INTENT_SENDER_ARGS = {
            IntentSender.class, Intent.class, int.class, int.class,
            int.class
    };

	public PurchaseObserver(TasksActivity activity, Handler handler) {		
	     
		invokeArgs = new Object[5];
		this.activity = activity;
		this.handler = handler;
		// The lookup runs after activity is assigned, because it reflects on that activity's
		// class.
		findStartIntentSender();
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(PurchaseRequest request,
            ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactionsRequest request,
            ResponseCode responseCode);

	/**
	 * Looks up the five-argument startIntentSender() of the activity by reflection.
	 */
	private void findStartIntentSender() {
        try {
            // getMethod finds public methods, including inherited ones. If the method is absent or
            // access is denied, the field stays null and startPendingIntent takes the fallback
            // path.
            startIntentSenderMethod = activity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_ARGS);
        } catch (SecurityException e) {
        	startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
        	startIntentSenderMethod = null;
        }
	}

	/**
     * Launches the PendingIntent through startIntentSender() when that method
     * is available and through PendingIntent.send() otherwise.
     *
     * @param intent The PendingIntent to launch.
     * @param fillInIntent The fillInIntent to use when launching the
     *     PendingIntent.
     */
	void startPendingIntent(PendingIntent intent, Intent fillInIntent) {
        final Object[] args = invokeArgs;
        if (startIntentSenderMethod != null) {
	        // The numeric flag arguments are all set to 0.
	        try {
	            args[0] = intent.getIntentSender();
	            args[1] = fillInIntent;
	            args[2] = Integer.valueOf(0);
	            args[3] = Integer.valueOf(0);
	            args[4] = Integer.valueOf(0);
	            startIntentSenderMethod.invoke(activity, args);
	        } catch (Exception e) {
	            Log.e("PurchaseObserver", "error starting activity", e);
	        }
        } else {
            try {
				// The fallback sends the PendingIntent directly, with result code 0 and the
				// fill-in intent.
				intent.send(activity, 0, fillInIntent);
	        } catch (PendingIntent.CanceledException e) {
	        	Log.e("PurchaseObserver", "error starting activity", e);
	        }
        }
    }

	/**
     * Posts a purchase state change to the handler.
     */
	void postPurchaseStateChanged(PurchaseState purchaseState, String productId,
    		int quantity, long purchaseTime, String developerPayload) {
        handler.post(new PurchaseStateRunnable(this, purchaseState, productId
        		, quantity, purchaseTime, developerPayload));
    }
}
