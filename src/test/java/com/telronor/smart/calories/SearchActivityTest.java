/*
 * Robolectric tests cover the food search screen and the database queries behind it: the frequent,
 * recent, favourite and own-food tabs, typed-word search with coloured and bolded rows, the
 * long-press menu, system search with the suggestion provider, and filtering by food profile. The
 * static helpers are shared with RecordActivityTest. diary resets the remembered tab and graph
 * before opening the diary. search presses the diary's search button and builds SearchActivity
 * from the intent it started. waitFor idles until the screen's task has finished, and each step
 * that reloads the list calls it before rows reads the adapter.
 */
package com.telronor.smart.calories;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void tabsListFrequentAndRecentFoodsFavouritesAndMyMealsAndHideTheSearchTab() {
		TasksActivity diary = diary();
		// Apple is logged in two periods and milk once, so tab 0 lists apple before milk, while
		// tab 1 puts milk, the latest entry, first.
		AppDatabase.insertFoodLog(63101000, TasksActivity.selectedDate, 0, 10010, 110f, 0);
		AppDatabase.insertFoodLog(63101000, TasksActivity.selectedDate, 1, 10010, 110f, 0);
		AppDatabase.insertFoodLog(11111000, TasksActivity.selectedDate, 1, 10002, 244f, 0);
		SearchActivity s = search(diary).get();
		assertEquals(0, s.tabHost.getCurrentTab());
		assertEquals(asList("Apple, raw", "Milk, whole"), rows(s));
		// Child 4 is the search tab, hidden until words are typed; the add-meal button appears
		// only on tab 3.
		assertEquals(View.GONE, s.tabWidget.getChildAt(4).getVisibility());
		assertEquals(View.GONE, s.addMealButton.getVisibility());
		tab(s, 1);
		assertEquals(asList("Milk, whole", "Apple, raw"), rows(s));
		tab(s, 2);
		assertEquals(emptyList(), rows(s));
		assertEquals("You have no favourites yet", ShadowToast.getTextOfLatestToast());
		tab(s, 3);
		assertEquals(emptyList(), rows(s));
		assertEquals(View.VISIBLE, s.addMealButton.getVisibility());
	}

	@Test
	public void typedWordsListFoodsByHowTheyFitTheRestOfTheDayColouredAndMarked() {
		SearchActivity s = search(diary()).get();
		s.searchBox.setText("wh");
		waitFor(s);
		// Two letters typed into the box load no list at all, while "whole" switches to search tab
		// 4.
		assertNull(s.listView.getAdapter());
		s.searchBox.setText("whole");
		waitFor(s);
		assertEquals(4, s.tabHost.getCurrentTab());
		// bread holds more grains than the day's 3 servings: last and red; the egg fits: green
		assertEquals(asList("Egg, whole, boiled", "Milk, whole", "Bread, whole wheat"), rows(s));
		// Backgrounds share the alpha 0x32: green for a food that fits the rest of the day, red
		// for one that overshoots it.
		assertEquals(0x3200ff00, ((ColorDrawable) row(s, 0).getBackground()).getColor());
		assertEquals(0x32ff0000, ((ColorDrawable) row(s, 2).getBackground()).getColor());
		Spanned egg = (Spanned) ((TextView) row(s, 0).findViewById(R.id.searchMeal)).getText();
		StyleSpan bold = egg.getSpans(0, egg.length(), StyleSpan.class)[0];
		// Characters 5 to 10 of "Egg, whole, boiled" are "whole", the typed word.
		assertEquals(5, egg.getSpanStart(bold));
		assertEquals(10, egg.getSpanEnd(bold));
		// two cups of milk logged today leave no room for dairy: milk goes last
		ContentValues milk = new ContentValues();
		milk.put("food_code", 11111000);
		milk.put("m_date", AppUtils.startOfDay(s.currentDate));
		// A d_total of 2 dated at the day's start stands for the two cups of milk.
		milk.put("d_total", 2f);
		AppDatabase.database.insert("equivlog", null, milk);
		// The search button reruns the query, so the new equivlog row changes the order.
		s.findViewById(R.id.search_button).performClick();
		waitFor(s);
		assertEquals(asList("Egg, whole, boiled", "Bread, whole wheat", "Milk, whole"), rows(s));

		s.searchBox.setText("xyzzy");
		waitFor(s);
		// Clearing earlier toasts makes the assertion below see only the toast raised by this
		// empty search.
		ShadowToast.reset();
		s.searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(s);
		assertEquals(emptyList(), rows(s));
		assertEquals("Nothing was found", ShadowToast.getTextOfLatestToast());
		// Clearing the text also drops the adapter, just as a too-short entry does.
		s.findViewById(R.id.clearText).performClick();
		assertEquals("", s.searchBox.getText().toString());
		assertNull(s.listView.getAdapter());
	}

	@Test
	public void aTypedWordIsMarkedWhateverItsCase() {
		SearchActivity s = search(diary()).get();
		s.searchBox.setText("Chicken");
		s.findViewById(R.id.search_button).performClick();
		waitFor(s);
		Spanned chicken = (Spanned) ((TextView) row(s, 0).findViewById(R.id.searchMeal)).getText();
		assertEquals("Chicken breast, roasted", chicken.toString());
		StyleSpan bold = chicken.getSpans(0, chicken.length(), StyleSpan.class)[0];
		// "Chicken" is bolded at 0 to 7 in the stored name, whatever case was typed.
		assertEquals(0, chicken.getSpanStart(bold));
		assertEquals(7, chicken.getSpanEnd(bold));
	}

	@Test
	public void choosingAResultOpensRecordActivityOnThatFoodWithTheProfilesUnits() {
		SearchActivity s = search(diary()).get();
		// With metric units on for profile 1, the serving "3\" dia" shows as "7.6 cm dia".
		UserProfile metric = AppDatabase.getUserProfile(1);
		metric.setMetricUnits(true);
		AppDatabase.saveUserProfile(metric);
		s.searchBox.setText("a");
		s.findViewById(R.id.search_button).performClick();
		waitFor(s);
		List<String> found = rows(s);
		// A single letter sent with the search button still gives results, unlike two letters
		// typed into the box.
		assertTrue(found.size() > 2);
		click(s, found.indexOf("Apple, raw Fuji or Gala"));
		IntentForResult rec = next(s, RecordActivity.class);
		assertEquals(103, rec.requestCode);
		// The chosen food's code is appended to RECORDS_URI, and the result comes back under
		// request code 103.
		assertEquals(SuggestionProvider.RECORDS_URI + "63101000", rec.intent.getDataString());
		RecordActivity r = RecordActivityTest.record(rec.intent);
		assertEquals("Apple, raw Fuji or Gala", name(r));
		assertEquals("1 medium (7.6 cm dia)", r.servingSizes.get(0).get("descr"));
	}

	@Test
	public void longPressMenuKeepsFavouritesAndRemovesOwnFoodsOnlyWhenNotLogged() {
		SearchActivity s = search(diary()).get();
		s.searchBox.setText("apple");
		waitFor(s);
		menu(s, "Apple, raw", "Add to favourites");
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		tab(s, 2);
		assertEquals(asList("Apple, raw"), rows(s));
		menu(s, "Apple, raw", "Remove from favourites");
		waitFor(s);
		assertEquals(emptyList(), rows(s));

		// a food of one's own (UserDefinedFoodTest makes them through their screen)
		AppDatabase.insertVdbFoodDescr(99000000, "Granny pie");
		AppDatabase.database.execSQL("insert into FoodEquivTable (ID) values (99000000)");
		// Logging the food once makes "Remove my meal" refuse, showing the date it was used.
		AppDatabase.insertFoodLog(99000000, s.currentDate, 0, 0, 200f, 0);
		tab(s, 3);
		assertEquals(asList("Add to favourites", "Remove from favourites", "Edit my meal", "Remove my meal"),
				menu(s, "Granny pie", "Remove my meal"));
		assertEquals("It was used for diary on " + new SimpleDateFormat("MMM dd yyyy").format(AppUtils.startOfDay(s.currentDate)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(asList("Granny pie"), rows(s));
		// With the log entry gone, removal succeeds and the food's FoodEquivTable row goes too.
		AppDatabase.deleteFoodLog(99000000, s.currentDate, 0, 200f);
		menu(s, "Granny pie", "Remove my meal");
		assertEquals("Food was removed successfully", ShadowToast.getTextOfLatestToast());
		waitFor(s);
		assertEquals(emptyList(), rows(s));
		assertEquals(0, count(AppDatabase.database.rawQuery("select * from FoodEquivTable where ID=99000000", null)));
	}

	@Test
	public void aMenuItemIsKnownByItsTitleWhicheverStringHoldsIt() {
		SearchActivity s = search(diary()).get();
		s.searchBox.setText("apple");
		waitFor(s);
		int apple = rows(s).indexOf("Apple, raw");
		// The menu info points at the apple's row, and the title is a fresh String copy, so the
		// screen must match items by text and not by reference.
		MenuItem add = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, apple, 0);
			}
		}.setTitle(new String(s.getString(R.string.menu_add_to_fav)));
		s.onContextItemSelected(add);
		assertEquals(1, count(AppDatabase.database.rawQuery("select * from favfood where food_code=63101000", null)));
	}

	@Test
	public void systemSearchListsTheMatchesAndItsChosenSuggestionOpensTheFood() throws Exception {
		ActivityController<SearchActivity> c = search(diary());
		SearchActivity s = c.get();
		PackageManager pm = s.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(s.getComponentName(), PackageManager.GET_META_DATA);
		// Single-top launch lets ACTION_SEARCH reach the running activity through newIntent
		// instead of starting a new one.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		SearchableInfo searchable = SearchableInfo.getActivityMetaData(s, info, 0);
		assertEquals(SuggestionProvider.AUTHORITY, searchable.getSuggestAuthority());
		assertEquals(Intent.ACTION_VIEW, searchable.getSuggestIntentAction());
		assertEquals(SearchActivity.class.getName(), pm.queryIntentActivities(
				new Intent(Intent.ACTION_SEARCH).setPackage(s.getPackageName()), 0).get(0).activityInfo.name);

		// as Android delivers it to the running single-top activity
		c.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "whole")).resume();
		waitFor(s);
		assertEquals(asList("Egg, whole, boiled", "Milk, whole", "Bread, whole wheat"), rows(s));
		// the system's suggestion list, and the intent of its chosen row
		Cursor suggested = s.getContentResolver().query(Uri.withAppendedPath(SuggestionProvider.CONTENT_URI,
				SearchManager.SUGGEST_URI_PATH_QUERY), null, searchable.getSuggestSelection(), new String[] {"juice"}, null);
		suggested.moveToFirst();
		assertEquals("Apple juice", suggested.getString(suggested.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		String id = suggested.getString(suggested.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		suggested.close();
		// The chosen row's intent data and id form a VIEW intent, which SearchActivity turns into
		// a RecordActivity start.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(searchable.getSuggestIntentData() + "/" + id)));
		assertEquals("Apple juice", name(RecordActivityTest.record(next(s, RecordActivity.class).intent)));
	}

	@Test
	public void suggestionProviderAnswersRecordsARecordAndSuggestionsAndRefusesChanges() {
		openDatabase();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri records = SuggestionProvider.RECORDS_URI;
		Uri apple = Uri.withAppendedPath(records, "63101000");
		Uri suggest = Uri.withAppendedPath(SuggestionProvider.CONTENT_URI, SearchManager.SUGGEST_URI_PATH_QUERY);
		// Record lists and single records have their own MIME types; anything under the suggest
		// path has the suggestion type.
		assertEquals("vnd.android.cursor.dir/vnd.abt.youcan1", cr.getType(records));
		assertEquals("vnd.android.cursor.item/vnd.abt.youcan1", cr.getType(apple));
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, cr.getType(Uri.withAppendedPath(suggest, "app")));
		assertEquals(3, count(cr.query(records, null, null, new String[] {"Whole"}, null)));
		// The suggest path takes its words from the selection arguments, here matching two apples.
		assertEquals(2, count(cr.query(Uri.withAppendedPath(suggest, "apple"), null, " ?", new String[] {"Apple"}, null)));
		Cursor one = cr.query(apple, null, null, null, null);
		one.moveToFirst();
		assertEquals("Apple, raw", one.getString(one.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		one.close();
		// The provider is read-only: insert, update and delete all throw.
		assertThrows(UnsupportedOperationException.class, () -> cr.insert(records, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> cr.update(apple, new ContentValues(), null, null));
		assertThrows(UnsupportedOperationException.class, () -> cr.delete(apple, null, null));
	}

	@Test
	public void everyTypedWordMustBeInTheNameOrEveryOneInTheDescription() {
		openDatabase();
		// Words may come in any order but must all be found, either in the name or in the
		// description; "pie" is in neither, so those two searches find nothing.
		assertEquals(asList("Apple juice"), names("juice apple"));
		assertEquals(asList("Apple, raw Fuji or Gala"), names("gala fuji"));
		assertEquals(emptyList(), names("apple pie"));
		assertEquals(emptyList(), names("fuji pie"));
	}

	@Test
	public void foodsForTheRestOfTheDayFollowThePatternGivenOrAllWithAnEmptyOne() {
		openDatabase();
		float[] consumed = new float[7], recommended = AppDatabase.getRecommendedTotals(2000, 0, null);
		int all = count(AppDatabase.queryFoodsForRest(consumed, recommended, new String("")));
		assertTrue(all > 2);
		// A pattern ending in % matches names by prefix.
		Cursor apples = AppDatabase.queryFoodsForRest(consumed, recommended, "apple%");
		List<String> found = new ArrayList<>();
		while (apples.moveToNext())
			found.add(apples.getString(0));
		apples.close();
		// The query orders by how foods fit the day, so the list is sorted before comparing names.
		found.sort(null);
		assertEquals(asList("Apple juice", "Apple, raw"), found);
	}

	@Test
	public void foodProfilesLeaveOutMeatAndFishThenAlsoEggsAndDairy() {
		openDatabase();
		// Profile 0 lists everything. Profile 1 drops the roasted chicken but keeps egg and milk,
		// and profile 2 leaves only bread among the "whole" foods.
		assertEquals(3, names("whole").size());
		assertEquals(asList("Chicken breast, roasted"), names("roasted"));
		profile(1);
		assertEquals(3, names("whole").size());
		assertEquals(emptyList(), names("roasted"));
		profile(2);
		assertEquals(asList("Bread, whole wheat"), names("whole"));
	}

	static void openDatabase() {
		Host.prepare();
		Host.start();
		AppDatabase.reopen(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes the food profile to user profile 1, which the food queries then read.
	 */
	static void profile(int foodProfile) {
		UserProfile user = AppDatabase.getUserProfile(1);
		user.setFoodProfile(foodProfile);
		AppDatabase.saveUserProfile(user);
	}

	/**
	 * Reads the trimmed name from column 1 of each suggestion row and closes the cursor.
	 */
	static List<String> names(String typed) {
		List<String> out = new ArrayList<>();
		Cursor c = AppDatabase.queryFoodSuggestions(System.currentTimeMillis(), typed, -1);
		while (c.moveToNext())
			out.add(c.getString(1).trim());
		c.close();
		return out;
	}

	/**
	 * Closes the cursor after counting, so callers can pass a query straight in.
	 */
	static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * The remembered tab and graph are static, so they are reset here to keep one test's choice
	 * from reaching the next.
	 */
	static TasksActivity diary() {
		Host.prepare();
		SearchActivity.currentTab = -1;
		RecordActivity.currentGraph = -1;
		return Host.openDiary(Host.start());
	}

	/** The diary's search button, and the SearchActivity it starts once its first list is loaded. */
	static ActivityController<SearchActivity> search(TasksActivity diary) {
		diary.findViewById(R.id.search_button).performClick();
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
				next(diary, SearchActivity.class).intent).setup().visible();
		waitFor(c.get());
		return c;
	}

	static IntentForResult next(Activity from, Class<?> screen) {
		IntentForResult r;
		// Skips started activities of other classes. Once the queue is empty the result is null,
		// and reading its intent throws.
		do r = shadowOf(from).getNextStartedActivityForResult();
		while (!r.intent.getComponent().getClassName().equals(screen.getName()));
		return r;
	}

	static void waitFor(SearchActivity s) {
		Host.idle(0);
		// At most 200 waits; a screen with no task yet is not waited on.
		for (int i = 0; i < 200 && s.task != null && s.task.getStatus() != AsyncTask.Status.FINISHED; i++)
			Host.idle(20);
	}

	static void tab(SearchActivity s, int tab) {
		s.tabWidget.getChildAt(tab).performClick();
		waitFor(s);
	}

	static View row(SearchActivity s, int i) {
		// Builds a fresh row view from the adapter rather than taking one from the screen.
		return s.listView.getAdapter().getView(i, null, s.listView);
	}

	static List<String> rows(SearchActivity s) {
		List<String> out = new ArrayList<>();
		ListAdapter a = s.listView.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = row(s, i);
			// A row may be a plain TextView or a layout holding searchMeal; a missing adapter
			// gives an empty list.
			out.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.searchMeal))).getText().toString().trim());
		}
		return out;
	}

	static void click(SearchActivity s, int i) {
		// Laying the list out first gives it children, so the shadow's item click has a row to
		// hit.
		s.listView.measure(480, 2000);
		s.listView.layout(0, 0, 480, 2000);
		shadowOf(s.listView).performItemClick(i);
	}

	/** Long-presses the row, chooses the item from the menu shown and returns the menu's items. */
	static List<String> menu(SearchActivity s, String row, String item) {
		s.listView.measure(480, 2000);
		s.listView.layout(0, 0, 480, 2000);
		// With a 2000-pixel layout starting at the top, a row's adapter index is also its child
		// index.
		s.listView.getChildAt(rows(s).indexOf(row)).performLongClick();
		Host.idle(0);
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		List<String> items = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			items.add(menu.getAdapter().getItem(i).toString());
		// The menu's items are read before the click so they can be returned for checks.
		menu.clickOnItem(items.indexOf(item));
		Host.idle(0);
		return items;
	}

	static String name(RecordActivity r) {
		return ((TextView) r.findViewById(R.id.meal_name)).getText().toString().trim();
	}
}
