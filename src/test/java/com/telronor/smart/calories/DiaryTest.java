/*
 * Robolectric tests for TasksActivity as StartActivity's launch flow leaves it: its list of meal
 * periods, its period tabs and date arrows, its menus and its chart. Each test calls start() to
 * reset the app's static state and store profile 1, then log() to insert diary rows, then open()
 * to build the activity and wait for its list adapter and first chart frame. Assertions read the
 * list through rows(), the chart's static values through assertChart, and the drawn pixels through
 * drawnShares, which uses the bar bounds kept in AppDatabase's lists. Touches reach graphContainer
 * at bar centres, and Host.idle lets background threads and the main looper run between steps.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The diary: TasksActivity as StartActivity opens it, its menus and its chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest {
	/**
	 * Food codes the tests log; log() reads each one's row in the equivalents table, so each needs
	 * such a row.
	 */
	static final long APPLE = 63101000L, MILK = 11111000L, BREAD = 51301010L, BROCCOLI = 75330100L;
	/**
	 * Kept so a test can drive the lifecycle itself, as the restart in the buy-mode test does.
	 */
	ActivityController<TasksActivity> controller;
	/**
	 * Stays null in a test that never calls open(), which is why stopChart checks it.
	 */
	TasksActivity diary;

	/**
	 * Stops the drawing thread of the last opened diary so that it does not go on running after
	 * the test.
	 */
	@After
	public void stopChart() {
		if (diary != null)
			diary.activeChart.stopThread();
	}

	@Test
	public void theDayShowsItsMealPeriodsFoodsAndTheChartAgainstTheGoal() {
		// Food profile 1 with a 2000 kcal goal and a 170 height, which also gets a weight of 70.
		Intent intent = start(1, 2000, 170);
		log(APPLE, day(0), 0, 150);
		log(BREAD, day(0), 2, 60);
		log(MILK, day(0), 2, 244);
		// Yesterday's dinner apple must stay out of today's list and chart: the kcal expected is
		// 78 + 151 + 148, which is 377 and within the 3.79 tolerance of 378.
		log(APPLE, day(-1), 4, 100);
		open(intent);
		assertEquals("Breakfast (1): Apple, raw 78 kcal; Morning snack (0); Lunch (2): Bread, whole wheat 151 kcal"
				+ ": Milk, whole 148 kcal; Afternoon snack (0); Dinner (0)", rows());
		// grains, vegetables, fruits, dairy, protein and kcal against the lacto-ovo 2000 kcal row
		assertChart(new float[] {2.1f, 0, 1.2f, 1.0f, 0, 378f}, new float[] {6, 2.5f, 2, 3, 5.5f, 2000});
	}

	@Test
	public void thePeriodTabsShowTheirSpanWithItsTotalsAndRecommendations() {
		// Today shows only the apple. The week adds the bread from six days back but not the milk
		// from seven days back. The month adds the milk but not the broccoli from 31 days back.
		// Week maxima are seven times the daily row (6 to 42, 2000 to 14000), and month maxima are
		// thirty times (6 to 180, 2000 to 60000).
		Intent intent = start(0, 2000, 170);
		log(APPLE, day(0), 0, 150);
		log(BREAD, day(-6), 0, 60);
		log(MILK, day(-7), 0, 244);
		log(BROCCOLI, day(-31), 0, 100);
		open(intent);
		assertEquals("Today", diary.dateButton.getText().toString());
		assertChart(new float[] {0, 0, 1.2f, 0, 0, 78}, new float[] {6, 2.5f, 2, 3, 5.5f, 2000});
		tab(1);
		assertEquals(span(Calendar.WEEK_OF_YEAR), diary.dateButton.getText().toString());
		assertChart(new float[] {2.1f, 0, 1.2f, 0, 0, 229}, new float[] {42, 17.5f, 14, 21, 38.5f, 14000});
		tab(2);
		assertEquals(span(Calendar.MONTH), diary.dateButton.getText().toString());
		assertChart(new float[] {2.1f, 0, 1.2f, 1.0f, 0, 378}, new float[] {180, 75, 60, 90, 165, 60000});
	}

	@Test
	public void theArrowsMoveTheDateByThePeriodAndThePickerSetsOrKeepsIt() {
		Intent intent = start(1, 2000, 170);
		Calendar leap = Calendar.getInstance();
		// Month index 1 is February, so this logs an afternoon snack (period 3) on a leap day.
		leap.set(2024, 1, 29, 0, 0, 0);
		log(BREAD, leap.getTimeInMillis(), 3, 60);
		open(intent);
		// On the day tab the arrows step one day: left gives Yesterday, then two steps right from
		// there give Tomorrow.
		diary.leftButton.performClick();
		assertEquals("Yesterday", diary.dateButton.getText().toString());
		diary.rightButton.performClick();
		diary.rightButton.performClick();
		assertEquals("Tomorrow", diary.dateButton.getText().toString());
		tab(1);
		// On the week tab one step right from tomorrow moves seven days, to day(8). The 1000 ms
		// delta covers the milliseconds that day() keeps.
		diary.rightButton.performClick();
		assertEquals(day(8), TasksActivity.selectedDate, 1000);
		tab(2);
		// On the month tab the step back is a calendar month, matched here with Calendar.add
		// rather than a fixed day count.
		diary.leftButton.performClick();
		Calendar back = Calendar.getInstance();
		back.setTimeInMillis(day(8));
		back.add(Calendar.MONTH, -1);
		assertEquals(back.getTimeInMillis(), TasksActivity.selectedDate, 1000);
		tab(0);

		// The date button asks for a date with request code 100, and the picker opens on the
		// selected date.
		diary.dateButton.performClick();
		ShadowActivity.IntentForResult asked = shadowOf((Activity) diary).getNextStartedActivityForResult();
		assertEquals(100, asked.requestCode);
		myDatePicker picker = Robolectric.buildActivity(myDatePicker.class, asked.intent).setup().get();
		DatePicker field = (DatePicker) picker.findViewById(R.id.datePicker);
		assertEquals(back.get(Calendar.DAY_OF_MONTH), field.getDayOfMonth());
		field.updateDate(2024, 1, 29);
		picker.findViewById(R.id.buttonOK).performClick();
		// Hands the picker's result back to the diary as Android would.
		shadowOf((Activity) diary).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Thu, Feb 29", diary.dateButton.getText().toString());
		// Feb 29's bread appears in the chart at once, while the list is refilled in the
		// background, hence the wait.
		assertEquals(2.1f, ChartRenderThread.groupValues[0], 0.01f);
		waitFor(() -> rows().contains("Afternoon snack (1): Bread"));

		diary.dateButton.performClick();
		asked = shadowOf((Activity) diary).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(myDatePicker.class, asked.intent).setup().get();
		// Cancel leaves both the stored date and the label at the leap day.
		picker.findViewById(R.id.buttonCancel).performClick();
		shadowOf((Activity) diary).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(leap.getTimeInMillis(), TasksActivity.selectedDate, 1000);
		assertEquals("Thu, Feb 29", diary.dateButton.getText().toString());
	}

	@Test
	public void aLoggedFoodOpensOnATapAndItsMenuRemovesItOrSetsItsFavourite() {
		Intent intent = start(1, 2000, 170);
		log(BREAD, day(0), 0, 60);
		log(APPLE, day(0), 0, 150);
		open(intent);
		// Expands Breakfast by clicking its header at flat position 0. The bread was logged first,
		// so the apple is the second child at flat position 2.
		diary.expandableList.performItemClick(row(0), 0, 0);
		View appleRow = row(2);
		diary.expandableList.performItemClick(appleRow, 2, 1);
		// Tapping the child opens RecordActivity for result 103, carrying the entry's code, weight
		// and period.
		ShadowActivity.IntentForResult record = shadowOf((Activity) diary).getNextStartedActivityForResult();
		assertEquals(103, record.requestCode);
		assertEquals(RecordActivity.class.getName(), record.intent.getComponent().getClassName());
		assertEquals(APPLE, record.intent.getLongExtra("food_code", 0));
		assertEquals(150f, record.intent.getFloatExtra("food_weight", 0), 0.01f);
		assertEquals(0, record.intent.getIntExtra("food_period", -1));
		ActivityController<RecordActivity> opened = Robolectric.buildActivity(RecordActivity.class, record.intent).setup();
		assertEquals("Apple, raw", ((TextView) opened.get().findViewById(R.id.meal_name)).getText().toString().trim());
		opened.pause();

		// The row's long-click menu toggles a favfood row for the food, once with each label.
		contextMenu(appleRow, "Add to favourites");
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StartTest.count(AppDatabase.database, "favfood where food_code=" + APPLE));
		contextMenu(appleRow, "Remove from favourites");
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(0, StartTest.count(AppDatabase.database, "favfood"));
		// Remove item deletes the apple's foodlog and equivlog rows, keeps the bread's, and takes
		// the fruits value back to 0.
		contextMenu(appleRow, "Remove item");
		waitFor(() -> rows().startsWith("Breakfast (1): Bread, whole wheat 151 kcal;"));
		assertEquals(0, StartTest.count(AppDatabase.database, "foodlog where food_code=" + APPLE) + StartTest.count(AppDatabase.database, "equivlog where food_code=" + APPLE));
		assertEquals(1, StartTest.count(AppDatabase.database, "equivlog where food_code=" + BREAD));
		assertEquals(0, ChartRenderThread.groupValues[2], 0.001f);
	}

	@Test
	public void removingOneOfTwoEqualEntriesKeepsTheOtherInTheListAndTheChart() {
		// Two identical 110 g apples. Removing one must leave exactly one, and 110 g gives 78 *
		// 110 / 150 = 57 kcal and 1.2 * 110 / 150 = 0.88 fruits.
		Intent intent = start(1, 2000, 170);
		log(APPLE, day(0), 0, 110);
		log(APPLE, day(0), 0, 110);
		open(intent);
		diary.expandableList.performItemClick(row(0), 0, 0);
		contextMenu(row(1), "Remove item");
		waitFor(() -> rows().startsWith("Breakfast (1): Apple, raw 57 kcal;"));
		assertEquals(1, StartTest.count(AppDatabase.database, "equivlog where food_code=" + APPLE));
		assertEquals(0.88f, ChartRenderThread.groupValues[2], 0.01f);
	}

	@Test
	public void thePlusOfAMealPeriodOpensTheSearchForThatPeriod() {
		open(start(1, 2000, 170));
		// Row 2 is the Lunch header with its groups collapsed, so the search gets period 2 and
		// today's date.
		row(2).findViewById(R.id.add_meal_to_period).performClick();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(2, search.getIntExtra("food_period", -1));
		assertEquals(day(0), search.getLongExtra(SearchActivity.DATA_KEY, 0), 1000);
		SearchActivity opened = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertEquals(2, opened.foodPeriod);
	}

	@Test
	public void theOptionsMenuOpensItsScreensAndExitCountsDownToTheReview() {
		Intent intent = start(1, 2000, 170);
		// With 2 launches stored, the first exit finishes at once and leaves 1. At 1 the next exit
		// opens the review (code 108) instead, and after Later the diary finishes with 0 stored.
		setLaunches(2);
		open(intent);
		ShadowActivity shadow = shadowOf((Activity) diary);
		shadow.clickMenuItem(R.id.myProfile);
		ShadowActivity.IntentForResult profile = shadow.getNextStartedActivityForResult();
		assertEquals(UserInfo.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(102, profile.requestCode);
		// From the menu the profile opens without the terms.
		assertFalse(profile.intent.getBooleanExtra("SHOW_TERMS", true));
		shadow.clickMenuItem(R.id.faq);
		assertEquals(FaqActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.feedBack);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback is a chooser wrapping a plain-text send intent with one recipient.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		shadow.clickMenuItem(R.id.manage_subscriptions);
		Intent store = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.telronor.smart.calories"));
		shadow.clickMenuItem(R.id.about_pro);
		// About PRO starts the chart's tutorial.
		assertTrue(diary.activeChart.drawThread.tutorial);

		shadow.clickMenuItem(R.id.exit);
		assertTrue(diary.isFinishing());
		assertEquals(1, AppDatabase.getUserProfile(1).getLaunches());
		// The finished first diary's thread is stopped here because stopChart only reaches the
		// last one opened.
		diary.activeChart.stopThread();
		open(intent);
		shadowOf((Activity) diary).clickMenuItem(R.id.exit);
		ShadowActivity.IntentForResult review = shadowOf((Activity) diary).getNextStartedActivityForResult();
		assertEquals(108, review.requestCode);
		assertFalse(diary.isFinishing());
		UserReview ask = Robolectric.buildActivity(UserReview.class, review.intent).setup().get();
		ask.findViewById(R.id.laterButton).performClick();
		shadowOf((Activity) diary).receiveResult(review.intent, shadowOf(ask).getResultCode(), null);
		assertTrue(diary.isFinishing());
		assertEquals(0, AppDatabase.getUserProfile(1).getLaunches());
	}

	@Test
	public void theChartDrawsTheGroupsAgainstTheLineAndOpensAGroupAndItsDescriptions() {
		Intent intent = start(0, 1600, 170);
		log(APPLE, day(0), 0, 187.5f);
		log(BREAD, day(0), 0, 100);
		log(MILK, day(0), 0, 366);
		log(BROCCOLI, day(0), 0, 78.125f);
		// With purchase details stored, a bar touch opens its group directly and no trial offer
		// appears.
		AppDatabase.setPurchaseDetails("com_telronor_sub_monthly", 0, 1, 0);
		open(intent);
		// 1600 kcal meat-based row: grains 5, vegetables 2, fruits 1.5, dairy 3, protein 5
		assertArrayEquals(new float[] {0.7f, 0.25f, 1, 0.5f, 0}, drawnShares(), 0.03f);
		// Shares against the 1600 row: bread 100 g is 2.1 * 100 / 60 = 3.5 of 5 grains (0.7), the
		// apple 1.5 of 1.5 fruits (1), and the milk 1.5 of 3 dairy (0.5).
		touchBar(2);
		assertEquals(2, ChartRenderThread.level);
		// the fruits' own chart: citrus, melons and berries; other fruits (the apple: 1.5 of 0.75)
		assertArrayEquals(new float[] {0, 2}, drawnShares(), 0.05f);
		// Bar 1 of the fruits chart opens level 31. A touch at (100, 60) there goes back to level
		// 2, and a touch just left of the first bar goes back to the main chart (-1) with its five
		// bars.
		touchBar(1);
		assertEquals(31, ChartRenderThread.level);
		touch(100, 60);
		assertEquals(2, ChartRenderThread.level);
		touch(AppDatabase.barLefts.get(0) - 5, 60);
		assertEquals(-1, ChartRenderThread.level);
		assertEquals(5, bounds()[0].length);
	}

	@Test
	public void aTouchOffersTheTrialWhoseTutorialLocksTheControlsThenGroupsOpenAndTouchesCount() {
		open(start(1, 2000, 170));
		// Without purchase details the first touch offers the trial. No keeps mode TRY with no
		// touches counted.
		touchBar(1);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to try PRO edition?", shadowOf(offer).getMessage());
		click(offer, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());
		assertEquals(TasksActivity.MODE_TRY, TasksActivity.purchaseMode);
		assertEquals(0, trialTouches());

		touchBar(1);
		// Yes counts the first trial touch, switches to TRIAL and plays the tutorial, which
		// disables the date button. A touch during the tutorial opens no group.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, trialTouches());
		assertEquals(TasksActivity.MODE_TRIAL, TasksActivity.purchaseMode);
		assertTrue(diary.activeChart.drawThread.tutorial);
		assertFalse(diary.dateButton.isEnabled());
		touchBar(1);
		assertEquals(-1, TasksActivity.currentGraph);
		waitFor(() -> diary.dateButton.isEnabled());
		assertFalse(diary.activeChart.drawThread.tutorial);
		assertTrue(diary.expandableList.isEnabled() && diary.graphContainer.isEnabled());

		// Once the tutorial has ended, a touch opens group 1 and counts a second trial touch.
		touchBar(1);
		assertEquals(1, TasksActivity.currentGraph);
		assertEquals(1, ChartRenderThread.level);
		assertEquals(2, trialTouches());
	}

	@Test
	public void aboutProFromAGroupPlaysTheTutorialThenShowsTheMainChartOfTheDay() {
		Intent intent = start(0, 2000, 170);
		log(APPLE, day(0), 0, 150);
		AppDatabase.setPurchaseDetails("com_telronor_sub_monthly", 0, 1, 0);
		open(intent);
		// About PRO is chosen while group 1 is open. After the tutorial and one more redraw, the
		// main chart is back with today's values and touches open groups again.
		touchBar(1);
		assertEquals(1, ChartRenderThread.level);
		shadowOf((Activity) diary).clickMenuItem(R.id.about_pro);
		waitFor(() -> !diary.activeChart.drawThread.tutorial);
		Host.idle(300);
		assertEquals(-1, ChartRenderThread.level);
		assertChart(new float[] {0, 0, 1.2f, 0, 0, 78}, new float[] {6, 2.5f, 2, 3, 5.5f, 2000});
		assertTrue(diary.dateButton.isEnabled());
		touchBar(2);
		assertEquals(2, ChartRenderThread.level);
	}

	@Test
	public void thirtyTrialTouchesTurnTheNextRefreshToBuyModeWhereATouchAndTheProButtonAskToBuy() {
		Intent intent = start(1, 2000, 170);
		// 29 touches are stored, so the next one makes 30. The mode stays TRIAL until the
		// restart's refresh turns it to BUY and closes any open group.
		AppDatabase.setPurchaseDetails("com_telronor_sub_monthly", 0, 29, 0);
		open(intent);
		assertEquals(TasksActivity.MODE_TRIAL, TasksActivity.purchaseMode);
		touchBar(3);
		assertEquals(3, ChartRenderThread.level);
		assertEquals(30, trialTouches());
		assertEquals(TasksActivity.MODE_TRIAL, TasksActivity.purchaseMode);
		controller.pause().stop().restart().start().resume();
		waitFor(() -> TasksActivity.purchaseMode == TasksActivity.MODE_BUY);
		assertEquals(-1, TasksActivity.currentGraph);

		touchBar(3);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to buy PRO edition?", shadowOf(buy).getMessage());
		// Yes in the buy dialog requests the subscription. The PRO button then adds an inapp
		// request and a second subs request, in that order.
		click(buy, AlertDialog.BUTTON_POSITIVE);
		assertEquals("com_telronor_managed_pro subs", purchaseRequests());
		diary.goToProButton.performClick();
		assertEquals("com_telronor_managed_pro subs com_telronor_managed_pro inapp com_telronor_managed_pro subs",
				purchaseRequests());
	}

	@Test
	public void aProfileWithoutHeightOrWeightIsPromptedAndYesOpensIt() {
		// A height of 0 makes start() also store a weight of 0, which triggers the prompt.
		Intent intent = start(2, 2000, 0);
		open(intent);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Fill your profile", shadowOf(prompt).getTitle());
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertNull(shadowOf((Activity) diary).getNextStartedActivity());
		// This first diary is stopped before the second open, since stopChart only reaches the
		// last one.
		diary.activeChart.stopThread();

		open(intent);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult profile = shadowOf((Activity) diary).getNextStartedActivityForResult();
		assertEquals(UserInfo.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(102, profile.requestCode);
		// UserInfo stores a new goal: the diary takes the recommendations of the vegan 2400 row
		UserProfile p = AppDatabase.getUserProfile(1);
		// Saving the goal before the RESULT_OK makes the diary reload the profile and take its
		// recommendations from the new row.
		p.setDailyGoal(2400);
		AppDatabase.saveUserProfile(p);
		shadowOf((Activity) diary).receiveResult(profile.intent, Activity.RESULT_OK, null);
		assertEquals(8f, diary.resultValues[0], 0.001f);
	}

	// ---- helpers ----

	/** Starts the app and stores a profile past the terms, as UserInfo does. */
	static Intent start(int foodProfile, int goal, float height) {
		// Resets the process state, then clears shownFlags, which freshProcess leaves alone.
		Host.prepare();
		TasksActivity.shownFlags = new boolean[5];
		Intent intent = Host.start();
		// Reopens the database after the launch flow so that the profile edits below go to the
		// live database.
		AppDatabase.reopen(RuntimeEnvironment.getApplication());
		UserProfile p = AppDatabase.getUserProfile(1);
		p.setFoodProfile(foodProfile);
		p.setDailyGoal(goal);
		p.setHeight(height);
		// A zero height also gets a zero weight, so that one call can store a profile lacking
		// both.
		p.setWeight(height > 0 ? 70 : 0);
		AppDatabase.saveUserProfile(p);
		return intent;
	}

	/**
	 * Stores the launch count that the exit menu counts down.
	 */
	static void setLaunches(int launches) {
		UserProfile p = AppDatabase.getUserProfile(1);
		p.setLaunches(launches);
		AppDatabase.saveUserProfile(p);
	}

	/** Logs a food as SaveFoodClickListener stores it: its foodlog row and its equivlog row. */
	static void log(long code, long date, int period, float grams) {
		// The equivalents row holds values per 100 g, so each of columns 1 to 32 is scaled by
		// grams / 100. For example, 150 g of apple scales them by 1.5. Column 0 is never scaled.
		AppDatabase.insertFoodLog(code, date, period, 1, grams, 0);
		Cursor c = AppDatabase.getEquivalentRow(String.valueOf(code));
		c.moveToFirst();
		float[] v = new float[33];
		for (int i = 1; i < 33; i++)
			v[i] = c.getFloat(i) * grams / 100f;
		c.close();
		// Columns 5 to 9 are summed into one argument and column 10 is multiplied by 16.67. The
		// kcal is also scaled per 100 g, and the argument order must match insertEquivLog's
		// parameters.
		AppDatabase.insertEquivLog(code, v[1], v[2], v[3], v[4], v[5] + v[6] + v[7] + v[8] + v[9], v[10] * 16.67f,
				v[11], v[12], date, grams, AppDatabase.getCalories(code) * grams / 100f, v[13], v[14], v[15], v[16],
				v[17], v[18], v[19], v[20], v[8], v[9], v[21], v[22], v[23], v[32], v[6], v[7], v[24], v[25], v[26],
				v[27], v[28], v[29], v[30], v[31], 0, 0, 0, v[4]);
	}

	/** Local midnight of today plus days, as the diary keeps its date. */
	static long day(int days) {
		// Calendar.set leaves MILLISECOND at the current value, so results differ from a midnight
		// by up to 999 ms, which is why comparisons use a 1000 delta. Days past a month's end roll
		// over into the next month.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + days, 0, 0, 0);
		return c.getTimeInMillis();
	}

	/** The label of a week or month that ends today. */
	static String span(int field) {
		// Going back one field and forward one day gives the first day of a span ending today. For
		// example, on Mar 10 the week label is "Mar 04-Mar 10".
		Calendar c = Calendar.getInstance();
		c.add(field, -1);
		c.add(Calendar.DATE, 1);
		SimpleDateFormat f = new SimpleDateFormat("MMM dd");
		return f.format(c.getTime()) + "-" + f.format(new java.util.Date());
	}


	static int trialTouches() {
		// The second of the two counts returned for these items is the one the trial touches
		// raise.
		return AppDatabase.getPurchaseCounts(new String[] {"com_telronor_sub_monthly", "com_telronor_managed_pro"})[1];
	}

	/** The purchases the store was asked for: item and type. */
	static String purchaseRequests() {
		// Only purchase requests are kept, each written as "item type" and joined with spaces in
		// the order they were sent.
		StringBuilder s = new StringBuilder();
		for (android.os.Bundle b : com.android.vending.billing.StandInBillingService.getRequests())
			if ("REQUEST_PURCHASE".equals(b.getString("BILLING_REQUEST")))
				s.append(s.length() > 0 ? " " : "").append(b.getString("ITEM_ID")).append(' ').append(b.getString("ITEM_TYPE"));
		return s.toString();
	}

	/** Host.openDiary, keeping the controller. */
	void open(Intent intent) {
		// Waits up to 200 × 20 ms for the list adapter and the chart's first frame, since both are
		// filled off the main thread.
		controller = Robolectric.buildActivity(TasksActivity.class, intent).setup();
		diary = controller.get();
		for (int i = 0; i < 200 && (diary.expandableList.getExpandableListAdapter() == null || frame() == null); i++)
			Host.idle(20);
	}

	/** The chart's last frame. */
	Bitmap frame() {
		// The bitmap that the chart thread last posted through the surface holder shadow in Host.
		return ((Host.BitmapSurface.Holder) diary.activeChart.getHolder()).posted;
	}

	/** The list's row at a position, once the list is laid out. */
	View row(int position) {
		// Running the main looper lets a just-expanded group lay out. getChildAt counts the
		// visible rows from the top, headers included.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		return diary.expandableList.getChildAt(position);
	}

	void tab(int index) {
		diary.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the dialog's click handlers, which are posted to the main looper.
		Host.idle(0);
	}

	void contextMenu(View row, String item) {
		// The long click must be handled. The menu is an AlertDialog list, and each item whose
		// text matches is clicked. If no item matches, nothing is clicked and the test's later
		// checks fail.
		assertTrue(row.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().equals(item))
				shadowOf(menu).clickOnItem(i);
		Host.idle(0);
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		// Polls for up to 120 × 500 ms and then asserts, so a condition that never holds fails the
		// test.
		for (int i = 0; i < 120 && !done.getAsBoolean(); i++)
			Host.idle(500);
		assertTrue(done.getAsBoolean());
	}

	String rows() {
		// Builds each group and child view fresh from the adapter, so children are listed whether
		// or not their group is expanded. A group reads as "name (count)" and a child as "name
		// kcal".
		ExpandableListAdapter a = diary.expandableList.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			s.append(g > 0 ? "; " : "").append(texts(a.getGroupView(g, false, null, diary.expandableList), R.id.group_name, R.id.meals_count));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s.append(": ").append(texts(a.getChildView(g, c, false, null, diary.expandableList), R.id.foodName, R.id.foodWeight));
		}
		return s.toString();
	}

	static String texts(View v, int a, int b) {
		return ((TextView) v.findViewById(a)).getText().toString().trim() + " " + ((TextView) v.findViewById(b)).getText();
	}

	/** The chart's values and maxima: the five groups and the kcal. */
	static void assertChart(float[] values, float[] max) {
		// The first five entries are slots 0 to 4, and the kcal is slot 7. A value may differ by 1
		// % plus 0.01, so 378 allows 3.79, while maxima allow only 0.01.
		for (int i = 0; i < 6; i++) {
			int slot = i < 5 ? i : 7;
			assertEquals("value " + slot, values[i], ChartRenderThread.groupValues[slot], values[i] / 100 + 0.01f);
			assertEquals("max " + slot, max[i], ChartRenderThread.groupMaxValues[slot], 0.01f);
		}
	}

	/** The bars' bounds stored by the last frame: left, top, right, bottom lists. */
	Integer[][] bounds() {
		// The four lists are copied while holding the surface holder's monitor, so they match one
		// another as long as the chart thread writes them under the same lock.
		synchronized (diary.activeChart.getHolder()) {
			return new Integer[][] {AppDatabase.barLefts.toArray(new Integer[0]), AppDatabase.barTops.toArray(new Integer[0]),
					AppDatabase.barRights.toArray(new Integer[0]), AppDatabase.barBottoms.toArray(new Integer[0])};
		}
	}

	/** How far each bar of the last frame reaches toward the red 100 % line, read from its pixels. */
	float[] drawnShares() {
		Integer[][] b = bounds();
		Bitmap frame = frame();
		// The red 100 % line is the first row, scanning down, with a pixel among the five to the
		// left of the first bar whose red exceeds its green by more than 50.
		int home = b[3][0], line = -1;
		for (int y = 0; line < 0 && y < home; y++)
			for (int x = b[0][0] - 5; x < b[0][0]; x++)
				if (Color.red(frame.getPixel(x, y)) - Color.green(frame.getPixel(x, y)) > 50)
					line = y;
		float[] shares = new float[b[0].length];
		for (int i = 0; i < shares.length; i++) {
			// Each bar's height is the run of pixels matching its colour, going up from two pixels
			// above its bottom. A white start means an empty bar. The share adds back those two
			// pixels: with a bottom at 300 and the line at 100, a 138-pixel run gives 140 / 200 =
			// 0.7.
			int x = b[0][i] + 1, color = frame.getPixel(x, home - 2), h = 0;
			while (color != Color.WHITE && h < home && frame.getPixel(x, home - 2 - h) == color)
				h++;
			shares[i] = h == 0 ? 0 : (h + 2f) / (home - line);
		}
		return shares;
	}

	void touch(float x, float y) {
		// Only a DOWN event is sent, and 300 ms are allowed for the chart thread to act on it and
		// redraw.
		diary.graphContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.idle(300);
	}

	void touchBar(int i) {
		Integer[][] b = bounds();
		// Aims at the centre of bar i as the last frame's bounds give it.
		touch((b[0][i] + b[2][i]) / 2f, (b[1][i] + b[3][i]) / 2f);
	}
}
