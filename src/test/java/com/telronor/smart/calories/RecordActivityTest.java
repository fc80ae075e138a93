/*
 * Robolectric tests drive the food-recording screen: one test walks from the diary through a
 * search into RecordActivity, changes amount, portion and period, saves, hands the results back up
 * to the diary, and reopens the logged entry from there. The other tests cover a record opened
 * straight from its suggestion, the database's storage of weights in thousandths, and the unit
 * converter. The helpers record, settle, picker and logged build on the static helpers imported
 * from SearchActivityTest. settle is called after each action that starts the activity's task, so
 * values are read only once that task reports FINISHED or its wait bound runs out.
 */
package com.telronor.smart.calories;

import static com.telronor.smart.calories.SearchActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	@Test
	public void recordShowsTheFoodFollowsTheChartLogsTheAmountAndReplacesItFromTheDiary() {
		TasksActivity diary = diary();
		SearchActivity s = search(diary).get();
		s.searchBox.setText("apple");
		waitFor(s);
		// The row is found by its text in the adapter, so the test does not depend on where the
		// search ranks it.
		click(s, rows(s).indexOf("Apple, raw"));
		IntentForResult chosen = next(s, RecordActivity.class);
		RecordActivity r = record(chosen.intent);
		assertEquals("Apple, raw", name(r));
		assertEquals("1 medium (3\" dia)", r.servingSizes.get(0).get("descr"));
		assertEquals("0.25", picker(r));
		// 0.25 of 182 g, then 0.5 of it, then 0.5 of the 110 g cup: 0.8 fruit servings per 100 g
		assertEquals(0.364f, r.nutrientValues[2], 1e-4f);
		r.findViewById(R.id.increment).performClick();
		settle(r);
		assertEquals("0.5", picker(r));
		// One increment steps the picker from 0.25 to 0.5, which doubles the value: 0.364 × 2 =
		// 0.728.
		assertEquals(0.728f, r.nutrientValues[2], 1e-4f);
		r.portionSpinner.setSelection(1);
		settle(r);
		// Portion 1 is the 110 g cup: 0.5 × 110 g = 55 g, and at 0.8 servings per 100 g that gives
		// 0.44.
		assertEquals(0.44f, r.nutrientValues[2], 1e-4f);
		// The chart holds the very same array, so updates to the values reach it without a copy.
		assertSame(r.nutrientValues, r.graph.groupValues);
		r.periodSpinner.setSelection(2);
		r.findViewById(R.id.saveFood).performClick();
		assertTrue(r.isFinishing());
		// The weight 55000 is the 55 g of 0.5 cup, kept in thousandths of a gram.
		assertEquals(1, logged("foodlog where food_code=63101000 and food_period=2 and portion_code=10010 and food_weight=55000"));
		assertEquals(1, logged("equivlog where food_code=63101000 and weight=55000 and abs(calories-28.6)<0.01"));

		// back through the search to the diary, which lists the food under the period
		shadowOf((Activity) s).receiveResult(chosen.intent, Activity.RESULT_OK, shadowOf((Activity) r).getResultIntent());
		assertTrue(s.isFinishing());
		shadowOf((Activity) diary).receiveResult(s.getIntent(), Activity.RESULT_OK, shadowOf((Activity) s).getResultIntent());
		ExpandableListView list = diary.expandableList;
		// The diary reloads in the background, so the test idles until period 2 (the one picked on
		// the spinner) has a child, at most 100 times.
		for (int i = 0; i < 100 && list.getExpandableListAdapter().getChildrenCount(2) == 0; i++)
			Host.idle(20);
		list.expandGroup(2);
		// Measure and layout give the list real child views; without them getChildAt would return
		// nothing.
		list.measure(480, 2000);
		list.layout(0, 0, 480, 2000);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		assertEquals("Apple, raw", ((TextView) list.getChildAt(flat).findViewById(R.id.foodName)).getText().toString().trim());

		list.performItemClick(list.getChildAt(flat), flat, 0);
		RecordActivity logged = record(next(diary, RecordActivity.class).intent);
		assertEquals("0.5", picker(logged));
		assertEquals("1 medium (3\" dia)", logged.servingSizes.get(0).get("descr"));
		assertEquals(1, logged.portionSpinner.getSelectedItemPosition());
		assertEquals(2, logged.periodSpinner.getSelectedItemPosition());
		assertTrue(shadowOf((Activity) logged).clickMenuItem(R.id.add_to_fav));
		assertEquals(1, logged("favfood where food_code=63101000"));
		assertTrue(shadowOf((Activity) logged).clickMenuItem(R.id.remove_from_fav));
		assertEquals(0, logged("favfood"));
		// A decrement takes the amount from 0.5 back to 0.25 cup, which is 27.5 g, or 27500.
		logged.findViewById(R.id.decrement).performClick();
		settle(logged);
		logged.findViewById(R.id.saveFood).performClick();
		// Saving from the diary replaces the entry, so there is still one foodlog row and one
		// equivlog row.
		assertEquals(1, logged("foodlog"));
		assertEquals(1, logged("foodlog where food_period=2 and food_weight=27500"));
		assertEquals(1, logged("equivlog"));

		// Reopening from the search's intent and pressing search goes back to the search screen,
		// carrying the search's date.
		RecordActivity again = record(chosen.intent);
		again.findViewById(R.id.search_button).performClick();
		assertTrue(again.isFinishing());
		Intent back = shadowOf((Activity) again).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(s.currentDate, back.getLongExtra(SearchActivity.DATA_KEY, 0));
	}

	@Test
	public void aFoodOpenedFromItsSuggestionLeavesNoClosedCursorForARestartToRequery() {
		openDatabase();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(SuggestionProvider.RECORDS_URI, "63101000"))
				.setClass(RuntimeEnvironment.getApplication(), RecordActivity.class);
		ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class, view).setup();
		settle(c.get());
		assertEquals("Apple, raw", name(c.get()));
		// On restart the activity requeries its managed cursors, so a cursor closed here would
		// fail the lifecycle run below.
		for (Cursor managed : shadowOf((Activity) c.get()).getManagedCursors())
			assertFalse(managed.isClosed());
		c.pause().stop().restart().start().resume().pause();
	}

	@Test
	public void weightIsStoredInThousandthsAndFoundAgainByItsPortionAndDeleted() {
		openDatabase();
		long day = AppUtils.startOfDay(System.currentTimeMillis());
		// 28.35 × 0.75 is about 21.2625 g, which is kept as 21262 thousandths.
		float weight = 28.35f * 0.75f;
		AppDatabase.insertFoodLog(51301010, day + 1000, 3, 10005, weight, 0);
		// The entry was logged at day + 1000 but is stored under the day's start.
		assertEquals(1, logged("foodlog where food_weight=21262 and food_date=" + day));
		// A lookup two hours later on the same day still finds the entry. A weight 0.01 g heavier,
		// or a different period, returns 0.
		assertEquals(10005, AppDatabase.getPortionCode(51301010, day + 7200000, 3, weight));
		assertEquals(0, AppDatabase.getPortionCode(51301010, day, 3, weight + 0.01f));
		assertEquals(0, AppDatabase.getPortionCode(51301010, day, 2, weight));
		// This delete does not match the stored weight, so the row stays.
		AppDatabase.deleteFoodLog(51301010, day, 3, weight + 0.01f);
		assertEquals(1, logged("foodlog"));
		AppDatabase.deleteFoodLog(51301010, day + 7200000, 3, weight);
		assertEquals(0, logged("foodlog"));
		// an edit's preview leaves the logged entry out, and adds the new weight (none here)
		DiaryTest.log(51301010, day, 3, weight);
		// Passing the logged entry's code and weight takes it out of the totals; with a new weight
		// of 0, nothing comes back.
		assertEquals(0, AppDatabase.getDailyTotals(day, 0, 51301010, weight, 0)[0], 0);
		assertArrayEquals(new float[] {0, 0}, AppDatabase.getNutrientSums(0, day, 0, 51301010, weight, 0,
				DiaryRulesTest.profile(0, 2000)), 0);
	}

	@Test
	public void unitConverterTurnsWholeFractionalAndMixedAmountsMetric() {
		// Ounces become grams at about 28.35 g each: 2 oz gives 56.7 g, 1/2 oz gives 14.2 g, 1-1/2
		// oz gives 42.5 g, and the range 4-5 oz becomes 113-142 g.
		assertEquals("56.7 g.", UnitConverter.convertUnits("2 oz"));
		assertEquals("14.2 g.", UnitConverter.convertUnits("1/2 oz"));
		assertEquals("42.5 g.", UnitConverter.convertUnits("1-1/2 oz"));
		assertEquals("1 cup (237 ml)", UnitConverter.convertUnits("1 cup (8 fl oz)"));
		assertEquals("1 small (6.4 cm dia)", UnitConverter.convertUnits("1 small (2-1/2\" dia)"));
		assertEquals("1/2 cup", UnitConverter.convertUnits("1/2 cup"));
		assertEquals("per lb", UnitConverter.convertUnits("per lb"));
		assertEquals("113-142 g.", UnitConverter.convertUnits("4-5 oz"));
	}

	/**
	 * Builds and sets up the activity for the intent, then waits for its loading task before
	 * returning.
	 */
	static RecordActivity record(Intent intent) {
		RecordActivity r = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
		settle(r);
		return r;
	}

	/**
	 * Idles once, then up to 100 more times until the task is FINISHED. It returns without failing
	 * if the task never finishes.
	 */
	static void settle(RecordActivity r) {
		Host.idle(0);
		for (int i = 0; i < 100 && r.task.getStatus() != AsyncTask.Status.FINISHED; i++)
			Host.idle(20);
	}

	static String picker(RecordActivity r) {
		return ((TextView) r.findViewById(R.id.timepicker_input)).getText().toString();
	}

	/**
	 * Appends the given table and clause to a select, then counts the rows; count closes the
	 * cursor.
	 */
	static int logged(String from) {
		return count(AppDatabase.database.rawQuery("select * from " + from, null));
	}
}
