/*
 * Tests the in-app billing of TasksActivity and BillingService under Robolectric, with
 * StandInBillingService as the store. The store records each request bundle and answers through
 * intents that start BillingService. Each test opens the diary through Host, then feeds those
 * answer intents to BillingService until none are left. It then checks the requests sent, the
 * purchase tables in AppDatabase, purchaseMode and the PRO button. StandInBillingService.reset
 * clears the recorded requests between phases, so later asserts see only what follows it.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** PRO through the store's billing service, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Product id of the PRO item, expected in ITEM_ID and in the history and purchased tables.
	 */
	static final String PRO = "com_telronor_managed_pro";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Raised on each run, so every startCommand gets a new start id, as a separate start from
	 * Android would.
	 */
	int startId;

	@Test
	public void openingTheDiaryChecksBillingAndRestoresPurchasesUntilTheStoreSaysOk() {
		TasksActivity diary = diary();
		List<String> sent = storeRequests();
		assertTrue(sent.toString(), sent.contains("CHECK_BILLING_SUPPORTED") && sent.contains("CHECK_BILLING_SUPPORTED subs"));
		assertTrue(sent.toString(), sent.contains("RESTORE_TRANSACTIONS"));
		// The restore is not confirmed until the store's answers are run.
		assertFalse(diary.getPreferences(0).getBoolean("db_initialized", false));

		runStartedBillingService();
		assertTrue(diary.getPreferences(0).getBoolean("db_initialized", false));

		StandInBillingService.reset();
		// After reset, a second opening sends only the two billing checks, because db_initialized
		// is now set and no restore is needed.
		Host.openDiary(new Intent(app, TasksActivity.class));
		assertEquals("[CHECK_BILLING_SUPPORTED, CHECK_BILLING_SUPPORTED subs]", storeRequests().toString());
	}

	@Test
	public void buyingProSendsThePurchaseToTheStoreAndItsAnswerLeavesTheUserUnpaid() {
		Host.prepare();
		Intent i = Host.start();
		// The database is reopened and seeded before openDiary, so the diary reads these purchase
		// details when it starts and shows the buy button.
		AppDatabase.reopen(app);
		AppDatabase.openDatabase();
		AppDatabase.setPurchaseDetails(PRO, 0, 30, 0);
		TasksActivity diary = Host.openDiary(i);
		runStartedBillingService();
		assertEquals(TasksActivity.MODE_BUY, TasksActivity.purchaseMode);
		assertEquals("Buy PRO edition", diary.goToProButton.getText().toString());
		StandInBillingService.reset();

		diary.goToProButton.performClick();
		assertEquals("REQUEST_PURCHASE inapp", storeRequests().get(0));
		assertEquals(PRO, StandInBillingService.getRequests().get(0).getString("ITEM_ID"));
		boolean checkout = false;	// the store's checkout was started; the stand-in completes nothing
		for (Intent b : shadowOf(app).getBroadcastIntents())
			checkout |= StandInBillingService.ACTION_CHECKOUT.equals(b.getAction());
		assertTrue(checkout);
		// The store still answers the purchase request, but that answer alone records no purchase.
		assertFalse(runStartedBillingService().isEmpty());
		assertEquals(TasksActivity.MODE_BUY, TasksActivity.purchaseMode);
		assertEquals(View.VISIBLE, diary.goToProButton.getVisibility());
		assertEquals(0, AppDatabase.getPurchaseCounts(diary.skuIds)[0]);
	}

	@Test
	public void aNoticeAsksForPurchaseInformationAndTheUnverifiedStateChangeRecordsNothing() {
		TasksActivity diary = diary();
		runStartedBillingService();
		StandInBillingService.reset();

		StandInBillingService.sendNotify(app, "n1");
		List<Intent> started = startedBillingService();
		assertEquals(1, started.size());
		run(started.get(0));
		Bundle ask = StandInBillingService.getRequests().get(0);
		assertEquals("GET_PURCHASE_INFORMATION", ask.getString("BILLING_REQUEST"));
		assertEquals("[n1]", java.util.Arrays.toString(ask.getStringArray("NOTIFY_IDS")));
		long nonce = ask.getLong("NONCE");
		// The nonce must be known to NonceGenerator so that the reply carrying it can be matched
		// to this request.
		assertTrue(NonceGenerator.isNonceKnown(nonce));

		String data = "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\","
				+ "\"productId\":\"" + PRO + "\",\"purchaseState\":0,\"purchaseTime\":1}]}";
		StandInBillingService.sendPurchaseStateChanged(app, data, "c2lnbmF0dXJl");
		assertTrue(runStartedBillingService().toString().contains(StandInBillingService.ACTION_PURCHASE_STATE_CHANGED));
		// Idling lets the check of the signed data finish before the tables and the request list
		// are read.
		Host.idle(100);
		assertEquals(1, StandInBillingService.getRequests().size());	// no CONFIRM_NOTIFICATIONS
		assertEquals(0, StartTest.count(AppDatabase.database, "history"));
		assertEquals(0, AppDatabase.getPurchaseCounts(diary.skuIds)[0]);
		assertEquals(TasksActivity.MODE_TRY, TasksActivity.purchaseMode);
		assertTrue(diary.seenItems.isEmpty());
	}

	/**
	 * Feeds a verified order straight to AnalyticsHub.submitAsync, bypassing the store. The record
	 * is written asynchronously, so the loop idles up to 100 times until seenItems fills.
	 */
	@Test
	public void aVerifiedPurchaseIsRecordedAndTheDiaryTurnsPro() {
		TasksActivity diary = diary();
		assertEquals(View.VISIBLE, diary.goToProButton.getVisibility());
		// what BillingService hands on for each order that verifyPurchase accepts
		AnalyticsHub.submitAsync(diary, PurchaseState.PURCHASED, PRO, "o1", 5L, "payload");
		for (int n = 0; n < 100 && diary.seenItems.isEmpty(); n++)
			Host.idle(20);
		assertTrue(diary.seenItems.contains(PRO));
		assertEquals(1, StartTest.count(AppDatabase.database, "history where _id='o1' and productId='" + PRO + "' and developerPayload='payload'"));
		assertEquals(1, AppDatabase.getPurchaseCounts(diary.skuIds)[0]);
		assertEquals(TasksActivity.MODE_SUBSCRIBED, TasksActivity.purchaseMode);
		assertEquals(View.GONE, diary.goToProButton.getVisibility());
	}

	/**
	 * Traces recordPurchase, which returns the purchased and refunded orders of that product. o1
	 * gives 1 and refunded o2 gives 2. Cancelled o3 still gives 2, and x1 gives 1 because it is a
	 * different product. Re-recording o1 as cancelled replaces its row and gives 1, leaving three
	 * PRO rows. Cancelling o2 brings PRO to 0 and removes its purchased row, while the other
	 * product keeps quantity 1.
	 */
	@Test
	public void recordPurchaseKeepsOneRowPerOrderAndCountsPurchasedAndRefundedOnes() {
		diary();
		assertEquals(1, AppDatabase.recordPurchase("o1", PRO, PurchaseState.PURCHASED, 1L, ""));
		assertEquals(2, AppDatabase.recordPurchase("o2", PRO, PurchaseState.REFUNDED, 2L, ""));
		assertEquals(2, AppDatabase.recordPurchase("o3", PRO, PurchaseState.CANCELED, 3L, ""));
		assertEquals(1, AppDatabase.recordPurchase("x1", "other", PurchaseState.PURCHASED, 4L, ""));
		assertEquals(1, AppDatabase.recordPurchase("o1", PRO, PurchaseState.CANCELED, 5L, ""));
		assertEquals(3, StartTest.count(AppDatabase.database, "history where productId='" + PRO + "'"));
		assertEquals(1, StartTest.count(AppDatabase.database, "purchased where _id='" + PRO + "' and quantity=1"));
		assertEquals(0, AppDatabase.recordPurchase("o2", PRO, PurchaseState.CANCELED, 6L, ""));
		assertEquals(0, StartTest.count(AppDatabase.database, "purchased where _id='" + PRO + "'"));
		assertEquals(1, StartTest.count(AppDatabase.database, "purchased where _id='other' and quantity=1"));
	}

	@Test
	public void aStoreThatCannotBeReachedOrHasNoBillingShowsItsDialogs() {
		Host.prepare();
		Intent i = Host.start();
		StandInBillingService.setResponseCode(3);	// RESULT_BILLING_UNAVAILABLE
		Host.openDiary(i);
		runStartedBillingService();
		assertEquals("[In-app billing is not supported by the store on this device.]", dialogs().toString());

		ShadowDialog.reset();
		Host.freshProcess();
		// Robolectric now refuses to bind the store's action, so the service cannot connect and
		// its errors are shown as dialogs.
		shadowOf(app).declareActionUnbindable(Host.STORE_BIND.getAction());
		Host.openDiary(i);
		assertEquals("[Cannot connect to the store. Check your internet connection and try again., "
				+ "Subscriptions are not supported by the store on this device.]", dialogs().toString());
	}

	/**
	 * Without a connection each request is only queued: all three calls return true, nothing
	 * reaches the store, and pendingRequests holds all three. One idle lets the connection
	 * complete, and they are sent in the order they were made.
	 */
	@Test
	public void requestsWaitForTheStoreConnectionAndThenRunInOrder() {
		Host.prepare();
		AnalyticsHub.clearDelegate(null);	// no diary: nothing answers the billing check
		BillingService service = Robolectric.buildService(BillingService.class).create().get();
		assertTrue(service.requestPurchase(PRO, "inapp", "p"));
		assertTrue(service.checkBillingSupported("subs"));
		assertTrue(service.requestPurchaseHistory());
		assertTrue(storeRequests().isEmpty());
		assertEquals(3, BillingService.pendingRequests.size());
		Host.idle(0);
		assertEquals("[REQUEST_PURCHASE inapp, CHECK_BILLING_SUPPORTED subs, RESTORE_TRANSACTIONS]", storeRequests().toString());
		assertTrue(BillingService.pendingRequests.isEmpty());
	}

	/**
	 * Each answer is first replayed with response_code 6 and then as sent. Each request id is
	 * answered once, so the error uses it up and the following OK has no effect. db_initialized
	 * therefore stays false, while requestCallbacks empties.
	 */
	@Test
	public void eachRequestIdIsAnsweredOnceAndOnlyOkMarksPurchasesRestored() {
		TasksActivity diary = diary();
		for (Intent answer : startedBillingService()) {
			Intent error = new Intent(answer).putExtra("response_code", 6);	// RESULT_ERROR
			run(error);
			run(answer);
		}
		assertFalse(diary.getPreferences(0).getBoolean("db_initialized", false));
		assertTrue(BillingService.requestCallbacks.isEmpty());
	}

	/** The store's answers: the started BillingService intents (Android's part), each run as Android would. */
	List<Intent> runStartedBillingService() {
		List<Intent> ran = new ArrayList<Intent>();
		// Runs rounds until one starts no new BillingService intent, because running an answer can
		// make the store send more.
		for (List<Intent> started = startedBillingService(); !started.isEmpty(); started = startedBillingService())
			for (Intent intent : started) {
				run(intent);
				ran.add(intent);
			}
		return ran;
	}

	List<Intent> startedBillingService() {
		// Idling first lets queued work start its services before they are collected.
		Host.idle(0);
		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedService takes each started service intent in turn; only those aimed at
		// BillingService are kept, and the rest are dropped.
		for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService())
			if (s.getComponent() != null && s.getComponent().getClassName().equals(BillingService.class.getName()))
				started.add(s);
		return started;
	}

	void run(Intent intent) {
		// Each intent gets a new BillingService, created and started with it, and then idling lets
		// the work it queued run.
		Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++startId);
		Host.idle(0);
	}

	static List<String> storeRequests() {
		List<String> sent = new ArrayList<String>();
		for (Bundle b : StandInBillingService.getRequests())
			sent.add(b.getString("BILLING_REQUEST") + (b.containsKey("ITEM_TYPE") ? " " + b.getString("ITEM_TYPE") : ""));
		return sent;
	}

	static List<String> dialogs() {
		List<String> shown = new ArrayList<String>();
		// Only dialogs still showing are listed, each by its AlertDialog message.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				shown.add(shadowOf((AlertDialog) d).getMessage().toString());
		return shown;
	}


	/**
	 * Prepares Host, runs the start screen and opens the diary with the intent it launched.
	 */
	TasksActivity diary() {
		Host.prepare();
		Intent i = Host.start();
		return Host.openDiary(i);
	}
}
