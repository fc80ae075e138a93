/*
 * Tests of the screen for a user's own foods, reached from the diary's search under its tab at
 * index 3. openMyMeals starts the app and opens that tab. addMeal, or the edit item of the row's
 * context menu, launches UserDefinedFood with request code 110. fill and the sliders set its
 * fields, and assertSaved hands the result back to the search so its list reloads. The fields
 * search and started carry the search activity and the last launch between these helpers, so a
 * launch must come before assertSaved. Checks read the six food tables through StartTest.count,
 * where new foods take codes from 99000000 upward.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserDefinedFoodTest {
	/**
	 * Each entry names a table and the column that holds a food's code, ready for "=code" or
	 * ">=99000000" to be appended; a saved food needs one row in each.
	 */
	static final String[] TABLES = {"MainFoodDescr where food_id", "VDBMainFoodDescr where food_id",
			"NutrientValues where food_code", "FoodEquivTable where ID", "FoodPortionDescr where food_code",
			"FoodWeights where food_code"};
	/**
	 * Set by openMyMeals and used by every helper that reads or reloads the list.
	 */
	SearchActivity search;
	/**
	 * The last launch for a result; assertSaved returns the result through its intent.
	 */
	IntentForResult started;

	@Test
	public void aNewFoodIsStoredUnderTheNextFreeIdShowsUnderMyMealsIsFoundAndCanBeLogged() {
		openMyMeals();
		// My meals starts empty in a fresh database.
		assertEquals(0, search.listView.getAdapter().getCount());
		UserDefinedFood food = addMeal();
		fill(food, "Granny's pie", "250", "slice", "200");
		// Grains 50 and fruits 20, the rest 0, so only indices 0 and 2 of the equivalents below
		// are positive.
		food.grainsBar.setProgress(50);
		food.fruitsBar.setProgress(20);
		food.findViewById(R.id.saveButton).performClick();
		assertSaved(food, "Granny's pie");
		for (String table : TABLES)
			assertEquals(table, 1, StartTest.count(AppDatabase.database, table + "=99000000"));
		assertEquals("Granny's pie", AppDatabase.getFoodName("99000000"));
		assertEquals(250, AppDatabase.getCalories(99000000));
		assertEquals("slice", AppDatabase.getPortionDescr(99000000));
		assertEquals(200f, AppDatabase.getPortionWeight(99000000, 99000000), 0);
		float[] equivs = AppDatabase.getEquivTotals(99000000);
		assertTrue(equivs[0] > 0 && equivs[2] > 0 && equivs[1] == 0 && equivs[3] == 0 && equivs[4] == 0);

		assertEquals("Granny's pie", rowText(0));
		// The words "granny pie" still find the name with its apostrophe.
		search.searchBox.setText("granny pie");
		search.findViewById(R.id.search_button).performClick();
		waitForList();
		assertEquals("Granny's pie", rowText(0));
		// Clicking the row opens RecordActivity for a result, and saving there logs the food with
		// its own portion code and writes an equivalents row with grains and calories.
		search.listView.performItemClick(null, 0, search.listView.getAdapter().getItemId(0));
		Intent record = shadowOf((Activity) search).getNextStartedActivityForResult().intent;
		RecordActivity log = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
		assertEquals("slice", log.servingSizes.get(0).get("descr"));
		log.findViewById(R.id.saveFood).performClick();
		assertEquals(1, StartTest.count(AppDatabase.database, "foodlog where food_code=99000000 and portion_code=99000000"));
		assertEquals(1, StartTest.count(AppDatabase.database, "equivlog where food_code=99000000 and g_total>0 and calories>0"));
	}

	@Test
	public void editingAFoodBringsBackItsFieldsAndSlidersAndSaveUpdatesItInPlace() {
		openMyMeals();
		saveNew("Soup", "40", "bowl", "300", 30, 20, 0, 10, 40);
		// The second food takes the next code, 99000001.
		saveNew("Stew", "120", "plate", "350", 0, 0, 0, 0, 100);
		assertEquals(1, StartTest.count(AppDatabase.database, "MainFoodDescr where food_id=99000001 and food_name='Stew'"));
		assertEquals(1, StartTest.count(AppDatabase.database, "FoodWeights where food_code=99000001 and portion_code=99000001"));
		assertEquals("Soup", rowText(1));

		ListView list = search.listView;
		// Measuring and laying out the list gives it child views; without this getChildAt(1) would
		// have no row to open the menu on.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.showContextMenuForChild(list.getChildAt(1));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// The edit item is found by its text, so the menu order does not matter.
		int edit = 0;
		while (!search.getString(R.string.menu_edit_custom).equals(items.getAdapter().getItem(edit).toString()))
			edit++;
		items.performItemClick(null, edit, edit);
		// Idling lets the menu click run before the launched activity is read.
		Host.idle(0);
		started = shadowOf((Activity) search).getNextStartedActivityForResult();
		assertEquals(110, started.requestCode);
		UserDefinedFood food = Robolectric.buildActivity(UserDefinedFood.class, started.intent).setup().get();
		assertEquals("Soup", text(food, R.id.mealName));
		assertEquals("40", text(food, R.id.caloriesCount));
		assertEquals("bowl", text(food, R.id.servingName));
		assertEquals("300", text(food, R.id.servingWeight));
		int[] sliders = {30, 20, 0, 10, 40};
		// The sliders read back the saved shares 30, 20, 0, 10, 40, which add up to 100.
		for (int i = 0; i < 5; i++)
			assertEquals(sliders[i], bars(food)[i].getProgress());
		assertEquals("Total:\n100%", text(food, R.id.totalValue));

		fill(food, "Leek soup", "55", "cup", "250");
		food.proteinsBar.setProgress(0);
		// Proteins go to 0 first, so fruits can rise to 40 and the total stays 30+20+40+10 = 100.
		food.fruitsBar.setProgress(40);
		// An edit is saved with commit_button, a new food with saveButton.
		food.findViewById(R.id.commit_button).performClick();
		assertSaved(food, "Leek soup");
		for (String table : TABLES)
			assertEquals(table, 2, StartTest.count(AppDatabase.database, table + ">=99000000"));
		assertEquals("Leek soup", AppDatabase.getFoodName("99000000"));
		assertEquals(1, StartTest.count(AppDatabase.database, "VDBMainFoodDescr where food_id=99000000 and food_name='Leek soup'"));
		assertEquals(55, AppDatabase.getCalories(99000000));
		assertEquals("cup", AppDatabase.getPortionDescr(99000000));
		assertEquals(250f, AppDatabase.getPortionWeight(99000000, 99000000), 0);
		float[] equivs = AppDatabase.getEquivTotals(99000000);
		assertTrue(equivs[2] > 0 && equivs[4] == 0);
		assertEquals(120, AppDatabase.getCalories(99000001));
		assertEquals("Leek soup", rowText(1));
	}

	@Test
	public void invalidInputGivesItsToastAndSavesNothing() {
		openMyMeals();
		UserDefinedFood food = addMeal();
		// Each case holds name, kcal, serving, grams and the toast expected. A weight must be a
		// whole number, so "1.5" is refused like an empty one, and zero calories has its own
		// message.
		String[][] cases = {
				{"Pie", "250", "slice", "", "Invalid serving weight"},
				{"Pie", "250", "slice", "1.5", "Invalid serving weight"},
				{"Pie", "", "slice", "200", "Invalid calories count"},
				{"Pie", "0", "slice", "200", "Please, enter calories for 100 grams"},
				{"", "250", "slice", "200", "Please, enter meal name"},
				{"Pie", "250", "", "200", "Please, enter serving name"}};
		for (String[] c : cases) {
			fill(food, c[0], c[1], c[2], c[3]);
			food.findViewById(R.id.saveButton).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// The screen stays open after each refused save.
			assertFalse(food.isFinishing());
		}
		for (String table : TABLES)
			assertEquals(table, 0, StartTest.count(AppDatabase.database, table + ">=99000000"));
	}

	@Test
	public void theClearButtonsEmptyTheirFieldsAndBackClosesWithoutSaving() {
		openMyMeals();
		search.searchBox.setText("Plum cake");
		// Text typed in the search box before adding becomes the new food's name.
		waitForList();
		UserDefinedFood food = addMeal();
		assertEquals("Plum cake", text(food, R.id.mealName));
		fill(food, "Plum cake", "300", "piece", "80");
		int[][] clears = {{R.id.mealNameClearText, R.id.mealName}, {R.id.caloriesCountClearText, R.id.caloriesCount},
				{R.id.servingNameClearText, R.id.servingName}, {R.id.servingWeightClearText, R.id.servingWeight}};
		for (int[] c : clears) {
			food.findViewById(c[0]).performClick();
			assertEquals("", text(food, c[1]));
		}
		fill(food, "Plum cake", "300", "piece", "80");
		food.findViewById(R.id.back_button).performClick();
		assertTrue(food.isFinishing());
		// Back gives RESULT_CANCELED, and no row is written.
		assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) food).getResultCode());
		for (String table : TABLES)
			assertEquals(table, 0, StartTest.count(AppDatabase.database, table + ">=99000000"));
	}

	@Test
	public void theSlidersNeverPassAHundredAndTheStoredAmountsReadBackAsTheSliders() {
		openMyMeals();
		UserDefinedFood food = addMeal();
		TextView total = food.findViewById(R.id.totalValue);
		food.grainsBar.setProgress(33);
		// Grains 33 plus fruits 60 is 93, still below 100, so the total shows black.
		food.fruitsBar.setProgress(60);
		assertEquals(60, food.fruitsBar.getProgress());
		assertEquals(Color.BLACK, total.getCurrentTextColor());
		food.proteinsBar.setProgress(40);
		// Proteins asked for 40 get only 100 − 93 = 7, and the total turns red at 100.
		assertEquals(7, food.proteinsBar.getProgress());
		assertEquals("Total:\n100%", total.getText().toString());
		assertEquals("7 %", text(food, R.id.proteinsValue));
		assertEquals(Color.RED, total.getCurrentTextColor());
		food.veggiesBar.setProgress(5);
		// With the total at 100, veggies cannot rise above 0.
		assertEquals(0, food.veggiesBar.getProgress());
		food.fruitsBar.setProgress(8);
		// Fruits down to 8 leaves 33 + 8 + 7 = 48, so dairy can take the remaining 52.
		food.dairyBar.setProgress(52);
		for (SeekBar bar : bars(food)) { // at 100 % no slider can rise
			int progress = bar.getProgress();
			bar.setProgress(progress + 1);
			assertEquals(progress, bar.getProgress());
		}

		fill(food, "Muesli", "137", "bowl", "55");
		food.findViewById(R.id.saveButton).performClick();
		// share × kcal per 100 g / 1000 × a week's amounts for 1000 kcal × serving g / 100
		float[] week1000 = AppDatabase.getRecommendedTotals(1000, 1, null);
		float[] equivs = AppDatabase.getEquivTotals(99000000);
		int[] shares = {33, 0, 8, 52, 7};
		for (int i = 0; i < 5; i++)
			assertEquals(shares[i] / 100f * 0.137f * week1000[i] * 0.55f, equivs[i], 1e-5);
		assertEquals(21f, week1000[0], 0);

		// An intent with FOOD_CODE as a long opens the saved food for editing.
		Intent edit = new Intent(search, UserDefinedFood.class).putExtra("FOOD_CODE", 99000000L);
		food = Robolectric.buildActivity(UserDefinedFood.class, edit).setup().get();
		for (int i = 0; i < 5; i++) // 8 % comes back as 7.999999 before rounding
			assertEquals(shares[i], bars(food)[i].getProgress());
		assertEquals("8%", text(food, R.id.fruitsValue));
		assertEquals("Total:\n100%", text(food, R.id.totalValue));
	}

	@Test
	public void removingAFoodRemovesItsFavouriteSoTheNextNewFoodIsNone() {
		openMyMeals();
		saveNew("Oat pancake", "200", "piece", "80", 50, 0, 0, 0, 0);
		SearchActivityTest.menu(search, "Oat pancake", "Add to favourites");
		// another food's portion with code 0, as the food tables may hold
		AppDatabase.insertFoodWeight(63101000, 0, 4, 0, 30f);
		AppDatabase.insertPortionDescr(0, "1 ring");
		SearchActivityTest.menu(search, "Oat pancake", "Remove my meal");
		assertEquals("Food was removed successfully", ShadowToast.getTextOfLatestToast());
		// Removing the food leaves the other food's rows with code 0 in place.
		assertEquals(1, StartTest.count(AppDatabase.database, "FoodWeights where portion_code=0"));
		assertEquals(1, StartTest.count(AppDatabase.database, "FoodPortionDescr where food_code=0"));
		assertEquals(0, StartTest.count(AppDatabase.database, "FoodWeights where food_code=99000000"));
		waitForList();
		// The next new food takes 99000000 again, the code the removed food freed.
		saveNew("Yogurt bowl", "150", "bowl", "200", 0, 0, 0, 50, 0);
		assertEquals("Yogurt bowl", AppDatabase.getFoodName("99000000"));
		SearchActivityTest.tab(search, 2);
		// The tab at index 2 lists nothing, so the favourite went with the removed food and the
		// new food under the same code did not inherit it.
		assertEquals(0, search.listView.getAdapter().getCount());
	}

	void openMyMeals() {
		Host.prepare();
		// The static tab is set to -1 before the search is built, so a value left by another test
		// does not choose its tab.
		SearchActivity.currentTab = -1;
		TasksActivity diary = Host.openDiary(Host.start());
		diary.findViewById(R.id.search_button).performClick();
		Intent next;
		// The diary may start other activities first, so started intents are skipped until the
		// SearchActivity one.
		do
			next = shadowOf((Activity) diary).getNextStartedActivity();
		while (!next.getComponent().getClassName().equals(SearchActivity.class.getName()));
		search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		waitForList();
		search.tabWidget.getChildAt(3).performClick();
		waitForList();
		assertEquals(View.VISIBLE, search.addMealButton.getVisibility());
	}

	UserDefinedFood addMeal() {
		search.addMealButton.performClick();
		started = shadowOf((Activity) search).getNextStartedActivityForResult();
		// Both adding and editing use request code 110.
		assertEquals(110, started.requestCode);
		return Robolectric.buildActivity(UserDefinedFood.class, started.intent).setup().get();
	}

	/**
	 * The shares follow the order of bars: grains, veggies, fruits, dairy, proteins.
	 */
	void saveNew(String name, String kcal, String serving, String grams, int... shares) {
		UserDefinedFood food = addMeal();
		fill(food, name, kcal, serving, grams);
		for (int i = 0; i < 5; i++)
			bars(food)[i].setProgress(shares[i]);
		food.findViewById(R.id.saveButton).performClick();
		assertSaved(food, name);
	}

	/** The food closed with RESULT_OK and its name, and my meals reloaded on that result. */
	void assertSaved(UserDefinedFood food, String name) {
		assertTrue(food.isFinishing());
		Intent result = shadowOf((Activity) food).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) food).getResultCode());
		assertEquals(name, result.getStringExtra("CUSTOM_FOOD_NAME"));
		// Handing the result back with the launch intent makes the search reload; the list is
		// awaited before the tab is checked.
		shadowOf((Activity) search).receiveResult(started.intent, Activity.RESULT_OK, result);
		waitForList();
		assertEquals(3, search.tabHost.getCurrentTab());
	}

	/**
	 * Idles once, then up to 200 more rounds of Host.idle(20) while the search's background task
	 * exists and is not finished, then once more so its results are applied. It gives up after 200
	 * rounds without failing.
	 */
	void waitForList() {
		Host.idle(0);
		for (int i = 0; i < 200 && search.task != null && search.task.getStatus() != AsyncTask.Status.FINISHED; i++)
			Host.idle(20);
		Host.idle(0);
	}

	String rowText(int position) {
		// The row is built straight from the adapter, so no layout is needed.
		View row = search.listView.getAdapter().getView(position, null, search.listView);
		return ((TextView) row.findViewById(R.id.searchMeal)).getText().toString();
	}

	static SeekBar[] bars(UserDefinedFood food) {
		// This order matches the indices of getEquivTotals and of the shares arrays.
		return new SeekBar[] {food.grainsBar, food.veggiesBar, food.fruitsBar, food.dairyBar, food.proteinsBar};
	}

	/**
	 * An empty string leaves a field empty, which the invalid-input cases use.
	 */
	static void fill(Activity food, String name, String kcal, String serving, String grams) {
		((TextView) food.findViewById(R.id.mealName)).setText(name);
		((TextView) food.findViewById(R.id.caloriesCount)).setText(kcal);
		((TextView) food.findViewById(R.id.servingName)).setText(serving);
		((TextView) food.findViewById(R.id.servingWeight)).setText(grams);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

}
