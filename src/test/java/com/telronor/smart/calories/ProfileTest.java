/*
 * Robolectric tests for the profile screen UserInfo, its editors, the terms shown on first start,
 * the back-press defaults, and AppUtils.computeDailyCalories. firstStart runs the first launch so
 * that the diary starts UserInfo, and keeps both the diary and that intent in fields. open taps a
 * profile row and builds the editor it started for result, and back hands that editor's result to
 * UserInfo. choose, type and birthday chain the two. shown reads a row's value from the hint of
 * its infoValue view.
 */
package com.telronor.smart.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * The diary of the first start; the save test hands it the profile's result.
	 */
	TasksActivity diary;
	/**
	 * The intent that the diary started for the profile; termsAnswered builds profile screens from
	 * it.
	 */
	Intent profileIntent;

	/** The first start: the diary opens the profile (with the terms over it). */
	UserInfo firstStart() {
		Host.prepare();
		diary = Host.openDiary(Host.start());
		profileIntent = shadowOf((Activity) diary).getNextStartedActivity();
		return Robolectric.buildActivity(UserInfo.class, profileIntent).setup().get();
	}

	/** Clicks a profile row and opens the editor it starts. */
	static Activity open(UserInfo info, int row) {
		shadowOf((ListView) info.findViewById(R.id.listView1)).performItemClick(row);
		// Peeks rather than consumes, so that back() can take the same pending request.
		Intent editor = shadowOf(info).peekNextStartedActivityForResult().intent;
		// Row 1, the birthday, uses myDatePicker; every other row uses UserInfoChooseData.
		Class<? extends Activity> screen = row == 1 ? myDatePicker.class : UserInfoChooseData.class;
		return Robolectric.buildActivity(screen, editor).setup().get();
	}

	/** Hands a closed editor's result back to the profile, as Android does. */
	static void back(UserInfo info, Activity editor) {
		assertTrue(editor.isFinishing());
		// Consumes the request that open left pending, then passes on the code and data the editor
		// set.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle(0);
	}

	static void choose(UserInfo info, int row, int button) {
		Activity editor = open(info, row);
		click(editor, button);
		back(info, editor);
	}

	/** Types into the height (row 4), weight (5), goal weight (6) or goal calories (8) editor and saves. */
	static Activity type(UserInfo info, int row, String... text) {
		Activity editor = open(info, row);
		// Height takes two boxes, used as feet and inches in imperial; with a single value the
		// first box alone is filled. Rows 6 and 8 share the goal-weight box and save button.
		int[] boxes = row == 4 ? new int[] {R.id.heightInputBox1, R.id.heightInputBox2}
				: new int[] {row == 5 ? R.id.weightInputBox : R.id.goalWeightInputBox};
		for (int i = 0; i < text.length; i++)
			((EditText) editor.findViewById(boxes[i])).setText(text[i]);
		click(editor, row == 4 ? R.id.SaveButtonHeight : row == 5 ? R.id.SaveButtonWeight : R.id.SaveButtonGoalWeight);
		// A rejected entry keeps the editor open, and then no result is handed back.
		if (editor.isFinishing())
			back(info, editor);
		return editor;
	}

	static void birthday(UserInfo info, int year, int month, int day) {
		// The month is 0-based, so 4 is May.
		Activity picker = open(info, 1);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
		click(picker, R.id.buttonOK);
		back(info, picker);
	}

	/** What a profile row shows as its value. */
	static String shown(UserInfo info, int row) {
		TextView value = info.rowAdapter.getView(row, null, (ListView) info.findViewById(R.id.listView1))
				.findViewById(R.id.infoValue);
		// The value shows as the hint of the view, not its text.
		return value.getHint().toString();
	}

	static int yearsAgo(int years) {
		return Calendar.getInstance().get(Calendar.YEAR) - years;
	}

	@Test
	public void eachRowOpensItsEditorAndShowsWhatComesBackInTheChosenUnits() {
		UserInfo info = firstStart();
		assertEquals("Imperial", shown(info, 0));
		// Stored values are kept in pounds and inches: 70 kg is 70 / 0.453592 = 154.3 lb and 178
		// cm is 70.08 in. That is why switching to imperial shows 5 ft 10 in and 154 lbs, and 65
		// kg as 143 lbs.
		choose(info, 0, R.id.MetricChoice);
		assertEquals("Metric", shown(info, 0));
		birthday(info, 1980, 4, 17);
		assertEquals("May 17,1980", shown(info, 1));
		choose(info, 2, R.id.MaleChoice);
		assertEquals("Male", shown(info, 2));
		choose(info, 3, R.id.MidActivityLevelChoice);
		assertEquals("Medium: light exercise 1 to 3 days a week", shown(info, 3));
		type(info, 4, "178");
		type(info, 5, "70");
		assertEquals("70 kg", shown(info, 6)); // the goal weight follows until it is given
		type(info, 6, "65");
		assertEquals("178 cm 70 kg 65 kg", shown(info, 4) + " " + shown(info, 5) + " " + shown(info, 6));
		// kilograms and centimetres are kept as pounds and inches
		assertEquals(70 / 0.453592f, UserInfo.userProfile.getWeight(), 0.001f);
		assertEquals(178 / 2.54f, UserInfo.userProfile.getHeight(), 0.001f);
		choose(info, 7, R.id.UserProfileVegan);
		assertEquals("Vegan", shown(info, 7));
		type(info, 8, "1800");
		assertEquals("1800 kcal", shown(info, 8));

		choose(info, 0, R.id.InchChoice);
		assertEquals("Imperial", shown(info, 0));
		assertEquals("5 ft 10 in 154 lbs 143 lbs", shown(info, 4) + " " + shown(info, 5) + " " + shown(info, 6));
		type(info, 4, "6", "1");
		assertEquals("6 ft 1 in", shown(info, 4));
	}

	@Test
	public void theChooseDataScreenPicksTheBirthdayInItsDialogAndHandsItBackAsThePickerDoes() {
		UserInfo info = firstStart();
		// Type 1 makes UserInfoChooseData show a DatePickerDialog. Its result is given to UserInfo
		// with request code 150, as the birthday row would receive it.
		Intent intent = new Intent(info, UserInfoChooseData.class).putExtra("UserInfoChooseDataType", 1);
		UserInfoChooseData editor = Robolectric.buildActivity(UserInfoChooseData.class, intent).setup().get();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(1980, 4, 17);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertTrue(editor.isFinishing());
		info.onActivityResult(150, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("May 17,1980", shown(info, 1));
	}

	/** Fills the birthday (0), the height (1) or the weight (2). */
	static void fill(UserInfo info, int field) {
		// Field 1 enters 5 ft 10 in, which is 70 in or 177.8 cm; field 2 enters 154 lb, which is
		// 69.85 kg.
		if (field == 0)
			birthday(info, yearsAgo(40), 0, 1);
		else if (field == 1)
			type(info, 4, "5", "10");
		else
			type(info, 5, "154");
	}

	@Test
	public void calculateNamesTheFirstMissingFieldElseShowsAndKeepsTheDailyTarget() {
		UserInfo info = firstStart(); // imperial, female, low activity
		String[] missing = {"BIRTHDAY", "HEIGHT", "WEIGHT"};
		// The missing fields are named in the order birthday, height, weight, and each is filled
		// before the next click.
		for (int i = 0; i < 3; i++) {
			click(info, R.id.calculateButton);
			assertEquals("Please, fill your " + missing[i], ShadowToast.getTextOfLatestToast());
			fill(info, i);
		}
		// 698.5 + 1111.25 - 200 - 161 = 1448.75, and 1448.75 × 1.2 = 1738.5, which rounds to 1739.
		click(info, R.id.calculateButton);
		// (10 * 69.85 kg + 6.25 * 177.8 cm - 5 * 40 - 161) * 1.2
		assertEquals("Your daily calories target is 1739 kcal", ShadowToast.getTextOfLatestToast());
		assertEquals("1739 kcal", shown(info, 8));
		assertEquals(1739, UserInfo.userProfile.getDailyGoal());
	}

	@Test
	public void saveNamesTheFirstMissingFieldElseStoresTheProfileAndTheDiaryUsesItsGoal() {
		UserInfo info = firstStart();
		// The two save buttons alternate to show that they check the same fields.
		int[] buttons = {R.id.saveButton, R.id.commit_button, R.id.saveButton};
		String[] missing = {"BIRTHDAY", "HEIGHT", "WEIGHT"};
		for (int i = 0; i < 3; i++) {
			click(info, buttons[i]);
			assertEquals("Please, fill your " + missing[i], ShadowToast.getTextOfLatestToast());
			assertFalse(info.isFinishing());
			fill(info, i);
		}
		click(info, R.id.commit_button);
		assertTrue(info.isFinishing());
		UserProfile saved = AppDatabase.getUserProfile(1);
		// Height and weight are stored as entered in imperial units: 70 in and 154 lb.
		assertEquals(70, saved.getHeight(), 0);
		assertEquals(154, saved.getWeight(), 0);
		assertEquals(1739, saved.getDailyGoal()); // worked out as it is stored

		float[] before = diary.resultValues.clone();
		// Handing the result to the diary makes it reload the profile and recompute its values.
		shadowOf((Activity) diary).receiveResult(profileIntent, shadowOf(info).getResultCode(), null);
		assertEquals(1739, diary.profile.getDailyGoal());
		assertFalse(Arrays.equals(before, diary.resultValues));
	}

	@Test
	public void aSavedProfileOfAnyFoodProfileOpensNoTermsAtTheNextStart() {
		// start() has already stored a profile past the terms, so the diary starts nothing.
		diary = Host.openDiary(DiaryTest.start(0, 2000, 170));
		assertNull(shadowOf((Activity) diary).getNextStartedActivity());
	}

	@Test
	public void backWithAFieldMissingOffersTheDefaultProfileNoKeepsTheScreenYesStores2000Kcal() {
		UserInfo info = firstStart();
		// Back checks the missing fields one at a time. No only closes the dialog and keeps the
		// screen open.
		info.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Fill your birthday", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(info.isFinishing());

		// With the birthday filled, the dialog names the weight. Yes finishes the screen and
		// stores the default 2000 kcal goal.
		birthday(info, 1980, 0, 1);
		info.onBackPressed();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Fill your weight", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(0);
		assertTrue(info.isFinishing());
		assertEquals(2000, AppDatabase.getUserProfile(1).getDailyGoal());
	}

	@Test
	public void editorsKeepTheirScreenOpenForWhatIsNotAWholeNumber() {
		UserInfo info = firstStart();
		// "70.5" is rejected by the weight, goal weight, height and goal calories editors in turn.
		int[] rows = {5, 6, 4, 8};
		for (int row : rows) {
			ShadowToast.reset();
			assertFalse(type(info, row, "70.5").isFinishing());
			// the goal calories editor says "Weight" too
			assertEquals(row == 4 ? "Height input error" : "Weight input error", ShadowToast.getTextOfLatestToast());
		}
		// After the rejections the weight and height rows still show their empty-field hints, so
		// nothing was stored.
		assertEquals("Current weight Your height", shown(info, 5) + " " + shown(info, 4));
	}

	/** UserInfo as Android finishes it: the result code is the one set when finish() is called. */
	public static class TermsHost extends UserInfo {
		/**
		 * Starts at 1 and is overwritten by the result code in force when finish() runs.
		 */
		int resultAtFinish = 1;

		@Override
		public void finish() {
			resultAtFinish = shadowOf(this).getResultCode();
			super.finish();
		}
	}

	TermsHost termsAnswered(int button) {
		// Built from the first start's profile intent, which asks for the terms, so it starts them
		// with code 105.
		TermsHost info = Robolectric.buildActivity(TermsHost.class, profileIntent).setup().get();
		IntentForResult terms = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(105, terms.requestCode);
		TermsOfUsage screen = Robolectric.buildActivity(TermsOfUsage.class, terms.intent).setup().get();
		click(screen, button);
		assertTrue(screen.isFinishing());
		shadowOf(info).receiveResult(terms.intent, shadowOf(screen).getResultCode(), null);
		return info;
	}

	@Test
	public void termsOnTheFirstStartAgreeGoesOnToTheProfileDeclineDeletesTheDatabaseAndClosesTheApp() {
		Host.prepare();
		diary = Host.openDiary(Host.start());
		profileIntent = shadowOf((Activity) diary).getNextStartedActivity();
		// Only the first start asks the profile screen to show the terms.
		assertTrue(profileIntent.getBooleanExtra("SHOW_TERMS", false));

		TermsHost agreed = termsAnswered(R.id.agreeButton);
		assertFalse(agreed.isFinishing());
		assertFalse(agreed.showTerms);

		TermsHost declined = termsAnswered(R.id.rejectButton);
		assertTrue(declined.isFinishing());
		// Declining finishes the profile with code 107. The diary, given that code, deletes the
		// database file and finishes too.
		assertEquals(107, declined.resultAtFinish);
		shadowOf((Activity) diary).receiveResult(profileIntent, declined.resultAtFinish, null);
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("smartcalories").exists());
		assertTrue(diary.isFinishing());
	}

	@Test
	public void activityLevelScreenInTheManifestAsksForAChoiceAndClosesWithOne() throws Exception {
		// getActivityInfo throws for a screen the manifest does not declare, which fails the test.
		for (Class<?> screen : new Class<?>[] {UserInfoActivity.class, TermsOfUsage.class, myDatePicker.class, FaqActivity.class})
			RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), screen), 0);
		UserInfoActivity levels = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Saving with no level chosen only shows a toast. After a level is chosen, saving closes
		// the screen.
		click(levels, R.id.SaveButton);
		assertEquals("Please, choose your activity level", ShadowToast.getTextOfLatestToast());
		assertFalse(levels.isFinishing());
		click(levels, R.id.HighActivityLevelChoice);
		click(levels, R.id.SaveButton);
		assertTrue(levels.isFinishing());
	}

	@Test
	public void dailyCaloriesRuleForBothSexesBothUnitsTheTargetWeightAndTheAge() {
		long now = System.currentTimeMillis();
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -40);
		// man 80 kg, 180 cm, age 30 (given, for one born this year), low activity: 1780 * 1.2
		assertEquals(2136, AppUtils.computeDailyCalories(now, 30, false, 180, 80, 0, true, 0));
		assertEquals(1937, AppUtils.computeDailyCalories(now, 30, false, 180, 80, 0, false, 0));
		// the same in pounds and inches
		assertEquals(2136, AppUtils.computeDailyCalories(now, 30, true, 180 / 2.54f, 80 / 0.453592f, 0, true, 0));
		assertEquals(1937, AppUtils.computeDailyCalories(now, 30, true, 180 / 2.54f, 80 / 0.453592f, 0, false, 0));
		// the target weight counts instead of the weight; high activity
		assertEquals(2604, AppUtils.computeDailyCalories(now, 30, false, 180, 80, 70, true, 2));
		// the age from the birthday
		assertEquals(2076, AppUtils.computeDailyCalories(born.getTimeInMillis(), 30, false, 180, 80, 0, true, 0));
	}
}
