package com.telronor.smart.calories;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AnalyticsHub
{
	static PurchaseObserver delegate = null;
	
	/**
	 * Locks on AnalyticsHub.class, the same lock SyncTask holds while calling the delegate.
	 */
	public static synchronized void setDelegate(PurchaseObserver listener) {
		delegate = listener;
	}
	
	/**
	 * Clears whatever delegate is set, whatever listener is passed in.
	 */
	public static synchronized void clearDelegate(PurchaseObserver listener) {
		delegate = null;
	}
	
	public static void forwardFlag(boolean flag, String message) {
		if(delegate != null)
			delegate.onBillingSupported(flag, message);
	}
	
	public static void forwardFoodItem(Context context, PurchaseRequest source, ResponseCode tInfo) {
		if (delegate != null)
			delegate.onRequestPurchaseResponse(source,tInfo);
	}
		
	public static void forwardMealItem(Context context, RestoreTransactionsRequest source,ResponseCode tInfo) {
		if (delegate != null)
			delegate.onRestoreTransactionsResponse(source, tInfo);
	}

	public static void forwardIntent(PendingIntent pitem, Intent data) {
		if (delegate != null)
			delegate.startPendingIntent(pitem, data);
	}
	
	/**
	 * Runs a SyncTask on a new thread, which reports back to the delegate
	 */
	public static void submitAsync(Context context, PurchaseState source, String searchQuery, String uri, long totalPrice, String method)
	{
		// Arguments are handed on in SyncTask's order, so uri becomes name, totalPrice becomes
		// startTime and method becomes tag.
		new Thread(new SyncTask(uri, searchQuery, source, totalPrice, method)).start();
	}
}
