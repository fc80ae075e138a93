/*
 * Relays billing and purchase events to the one PurchaseObserver held in a static field: each
 * forward method calls the matching observer method when one is set and drops the event otherwise.
 * submitAsync hands its arguments to a SyncTask, which records the purchase through AppDatabase
 * before it reports to that same observer.
 */
package com.telronor.smart.calories;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AnalyticsHub
{
	/**
	 * SyncTask reads this while holding the class lock that setDelegate and clearDelegate also
	 * take.
	 */
	static PurchaseObserver delegate = null;
	
	public static synchronized void setDelegate(PurchaseObserver listener) {
		delegate = listener;
	}
	
	public static synchronized void clearDelegate(PurchaseObserver listener) {
		delegate = null;
	}
	
	public static void forwardBillingSupported(boolean supported, String itemType) {
		if(delegate != null)
			delegate.onBillingSupported(supported, itemType);
	}
	
	public static void forwardPurchaseResponse(Context context, PurchaseRequest request, ResponseCode responseCode) {
		if (delegate != null)
			delegate.onRequestPurchaseResponse(request,responseCode);
	}
		
	public static void forwardRestoreResponse(Context context, RestoreTransactionsRequest request,ResponseCode responseCode) {
		if (delegate != null)
			delegate.onRestoreTransactionsResponse(request, responseCode);
	}

	public static void forwardPendingIntent(PendingIntent pendingIntent, Intent intent) {
		if (delegate != null)
			delegate.startPendingIntent(pendingIntent, intent);
	}
	
	/**
	 * Runs a SyncTask on a new thread, which reports back to the delegate
	 */
	public static void submitAsync(Context context, PurchaseState source, String searchQuery, String uri, long totalPrice, String method)
	{
		new Thread(new SyncTask(uri, searchQuery, source, totalPrice, method)).start();
	}
}
