/*
 * Delivers one purchase state change from the handler's queue: it calls the observer's
 * onPurchaseStateChanged, then broadcasts an intent carrying TasksActivity.subscribeAction through
 * the observer's activity.
 */
package com.telronor.smart.calories;

import android.content.Intent;

import java.text.SimpleDateFormat;

class PurchaseStateRunnable implements Runnable
{
    final PurchaseObserver observer;
	private final PurchaseState purchase;
	private final String productId;
	private final int resultCode;
	private final long purchaseTime;
	private final String developerPayload;
	
	PurchaseStateRunnable(PurchaseObserver observer, PurchaseState purchaseState, String productId, 
			int quantity, long purchaseTime, String developerPayload)
	{
		this.observer = observer;
		this.purchase = purchaseState;
		this.productId = productId;
		// The quantity argument is kept in resultCode and passed back as the quantity in run().
		this.resultCode = quantity;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
	
	@Override
	public void run()
	{
		observer.onPurchaseStateChanged(purchase, productId, resultCode, purchaseTime, developerPayload);
		new SimpleDateFormat("MMM dd yy hh:mm:ss");
		// The broadcast goes out only after the observer callback has returned.
		Intent purch = new Intent(TasksActivity.subscribeAction);
		observer.activity.sendBroadcast(purch);
	}
}
