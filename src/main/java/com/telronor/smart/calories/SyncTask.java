/*
 * Runnable that records a purchase through AppDatabase.recordPurchase. It then passes the returned
 * int and its own fields to the delegate's postPurchaseStateChanged.
 */
package com.telronor.smart.calories;

class SyncTask implements Runnable
{
	private final String name, query, tag;
	private final PurchaseState source;
	private final long startTime;
	
	SyncTask(String name, String query, PurchaseState source, long startTime, String tag) 
	{
		this.name = name;
		this.query = query;
		this.source = source;
		this.startTime = startTime;
		this.tag = tag;
	}
	
	public void run() 
	{
		int startChange = AppDatabase.recordPurchase(name, query, source, startTime, tag);
		// Holding the AnalyticsHub class lock, which setDelegate and clearDelegate also take,
		// stops the delegate from being swapped between the null check and the call.
		synchronized(AnalyticsHub.class) {
			if (AnalyticsHub.delegate != null)
				AnalyticsHub.delegate.postPurchaseStateChanged(source, query, startChange, startTime, tag);
		}
	}
}
