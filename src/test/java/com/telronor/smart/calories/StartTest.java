/*
 * Robolectric tests of the app's start: a first start with no database, starts over older
 * databases when free storage is short, and the database manager and helper opening a database
 * file that has to be copied in first. Each test begins with Host.prepare and drives the start
 * through Host helpers. It then reads the database file directly with SQLiteDatabase and the count
 * helper, or reads the intents and dialogs that Robolectric records.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartCopiesTheFoodDatabaseUpgradesItAndOpensTheDiaryWithTheTermsOverIt() {
		Host.prepare();
		Intent diary = Host.start();
		assertEquals(TasksActivity.class.getName(), diary.getComponent().getClassName());

		File file = RuntimeEnvironment.getApplication().getDatabasePath("smartcalories");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The copied database ends at version 68, the last upgrade step these tests check.
		assertEquals(68, db.getVersion());
		// steps 64 to 68 ran: their tables and the profile column are there
		for (String table : new String[] {"favfood", "user_profiles", "history", "purchased"})
			assertEquals(table, 1, count(db, "sqlite_master where name='" + table + "'"));
		// Exactly one profile row, id 1, exists and carries user_profile 0.
		assertEquals(1, count(db, "user_profiles where user_id=1 and user_profile=0"));
		assertTrue(count(db, "MainFoodDescr") > 0);
		db.close();

		// Setting up the diary with the start's intent makes it launch UserInfo next, and the
		// SHOW_TERMS extra says the terms are shown there.
		TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class, diary).setup().get();
		Intent profile = shadowOf((android.app.Activity) tasks).getNextStartedActivity();
		assertEquals(UserInfo.class.getName(), profile.getComponent().getClassName());
		assertTrue(profile.getBooleanExtra("SHOW_TERMS", false));
	}

	@Test
	public void anOlderDatabaseWithLowStorageShowsTheAlertAndItsOkClosesTheApp() throws Exception {
		Host.prepare();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("smartcalories");
		file.getParentFile().mkdirs();
		AppUtils.copyDatabases(RuntimeEnvironment.getApplication(), file.getPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Marking the copied file as version 66 makes the next start treat it as an older
		// database.
		db.setVersion(66);
		db.close();
		// Prepared again, now with 100, for the low-storage case the test is named for.
		Host.prepare(100);

		StartActivity start = Host.runStart();
		// Nothing is started: the start stops at the alert.
		assertNull(shadowOf((android.app.Activity) start).getNextStartedActivity());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Not enough free memory", shadowOf(alert).getTitle());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's work run before the activity is checked.
		Host.idle(0);
		assertTrue(start.isFinishing());
	}

	@Test
	public void belowVersion63LowStorageShowsTheAlertAndTheNextStartWithRoomOpensTheDiaryWithItsFoods() throws Exception {
		// install(60) returns the bundled database, open for writing, marked as version 60.
		SQLiteDatabase db = UpgradeTest.install(60);
		// One food logged at lunch (period 2) on day 0; the diary at the end must show it as the
		// single child of group 2.
		db.execSQL("insert into foodlog (food_code, food_date, food_period, portion_code, food_weight) values (63101000, ?, 2, 10001, 150000)",
				new Object[] {AppUtils.startOfDay(DiaryTest.day(0))});
		db.close();
		// With 200 a version below 63 still gets the low-storage alert.
		Host.prepare(200);
		StartActivity start = Host.runStart();
		assertNull(shadowOf((android.app.Activity) start).getNextStartedActivity());
		assertEquals("Not enough free memory", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

		// A prepare with no argument gives the next start room, so the same file is upgraded and
		// the food logged above survives.
		Host.prepare();
		TasksActivity diary = Host.openDiary(Host.start());
		assertEquals(1, diary.expandableList.getExpandableListAdapter().getChildrenCount(2));
	}

	@Test
	public void aMissingDatabaseIsCopiedAndOpenedWhereverItIsFirstOpenedAndClosingTwiceDoesNothing() throws Exception {
		Host.prepare();
		android.app.Application app = RuntimeEnvironment.getApplication();
		AppDatabase.context = app;
		DatabaseManager manager = new DatabaseManager(app, null, null);
		// Closing slot 0 before any helper exists must not fail.
		manager.closeDatabase(0);
		manager.createHelper(0);
		assertTrue(count(manager.getDatabase(0), "MainFoodDescr") > 0);
		// The second close in a row must do nothing.
		manager.closeDatabase(0);
		manager.closeDatabase(0);

		app.deleteDatabase("smartcalories");
		// With the file deleted, a helper built directly at version 68 copies the database in
		// again and returns it open.
		SQLiteDatabase db = new DatabaseHelper(app, "smartcalories", null, 68).getDatabase();
		assertTrue(db.isOpen());
		assertTrue(count(db, "MainFoodDescr") > 0);
		db.close();
	}

	/**
	 * Counts rows by appending the text to "select count(*) from ", so callers pass a table name
	 * with an optional where clause. The cursor is closed before the count is returned.
	 */
	static int count(SQLiteDatabase db, String from) {
		android.database.Cursor c = db.rawQuery("select count(*) from " + from, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
