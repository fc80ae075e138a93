package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;

/** An installed older database is upgraded at the start, and the user's diary and settings survive. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** Installs the bundled database as an older version, as the app left it then. */
	static SQLiteDatabase install(int version) throws Exception {
		Host.prepare();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("smartcalories");
		file.getParentFile().mkdirs();
		AppUtils.copyDatabases(RuntimeEnvironment.getApplication(), file.getPath());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.setVersion(version);
		return db;
	}

	@Test
	public void belowVersion63TheLoggedFoodsAndTheSettingsSurvive() throws Exception {
		SQLiteDatabase db = install(60);
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		long today = AppUtils.startOfDay(midnight.getTimeInMillis());
		// 150 g of "Apple, raw" (52 kcal per 100 g) at lunch, and the settings row of those versions:
		// male (sex 0), metric units (max age 0), 35 years
		db.execSQL("insert into foodlog (food_code, food_date, food_period, portion_code, food_weight) values (63101000, ?, 2, 10001, 150000)",
				new Object[] {today});
		db.execSQL("insert into equivlog (food_code, m_date, weight, calories, f_total) values (63101000, ?, 150000, 78, 1.2)",
				new Object[] {today});
		db.execSQL("insert into FoodRecommend (recommend_group, recommend_sex, recommend_max_age, recommend_min_age, recommend_amount) values (7, 0, 0, 35, 5)");
		db.close();

		Intent next = Host.start();
		TasksActivity diary = Host.openDiary(next);
		ExpandableListAdapter meals = diary.expandableList.getExpandableListAdapter();
		assertEquals(1, meals.getChildrenCount(2));
		View food = meals.getChildView(2, 0, true, null, diary.expandableList);
		assertTrue(((TextView) food.findViewById(R.id.foodName)).getText().toString().startsWith("Apple, raw"));
		assertTrue(((TextView) food.findViewById(R.id.foodWeight)).getText().toString().contains("78"));

		// the profile (opened over the diary with the terms, as no daily goal is saved yet) shows the settings
		Intent profileIntent = shadowOf((Activity) diary).getNextStartedActivity();
		UserInfo profile = Robolectric.buildActivity(UserInfo.class, profileIntent).setup().get();
		assertEquals("Metric", profile.profileRows[0].hint);
		assertEquals("Male", profile.profileRows[2].hint);
	}

	@Test
	public void between63And67TheMissingTablesAndColumnsAreAdded() throws Exception {
		SQLiteDatabase db = install(65);
		db.execSQL("create table favfood (food_code INTEGER not null, descr_code INTEGER not null, PRIMARY KEY (food_code,descr_code))");
		db.execSQL("create table user_profiles (user_id integer primary key autoincrement, user_activity int, user_age long, user_city string, user_country string, user_goal_weight float, user_height float, user_launches long, user_sex boolean, user_units boolean, user_weight float,user_birthday long,user_goal_calories int)");
		db.execSQL("insert into user_profiles (user_id, user_activity, user_goal_calories) values (1, 1, 2400)");
		db.close();

		Host.start();
		db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("smartcalories").getPath(), null, 0);
		assertEquals(2, StartTest.count(db, "sqlite_master where name in ('history', 'purchased')"));
		// the columns of steps 66 to 68: each query fails if its column is missing
		assertEquals(0, StartTest.count(db, "equivlog where D_NOFAT > 0 or M_SOY > 0"));
		assertEquals(0, StartTest.count(db, "purchased where dc > 0 or alert > 0"));
		assertEquals(1, StartTest.count(db, "user_profiles where user_id = 1 and user_goal_calories = 2400 and user_profile = 0"));
		db.close();
	}
}
