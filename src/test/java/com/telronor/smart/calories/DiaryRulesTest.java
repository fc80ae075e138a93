package com.telronor.smart.calories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The rules the diary's chart rests on: the recommendation rows and the dairy classes. */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {

	@Test
	public void theRecommendationsComeFromTheRowOfTheProfileAndTheGoalRoundedDownToAnEvenHundred() {
		DiaryTest.start(0, 2000, 170);
		// grains, vegetables, fruits, dairy, protein, oils, solid fats and sugars, kcal
		assertArrayEquals(new float[] {6, 2.5f, 2, 3, 5.5f, 27, 258, 2000}, totals(2000, 0, 0), 0.01f);
		assertArrayEquals(new float[] {56, 21, 14, 21, 45.5f, 217, 2310, 17150}, totals(2450, 1, 0), 0.01f);
		assertArrayEquals(new float[] {90, 30, 30, 60, 60, 450, 4110, 27000}, totals(900, 2, 1), 0.01f);
		assertArrayEquals(new float[] {10, 4, 2.5f, 3, 7, 51, 596, 3500}, totals(3500, 0, 2), 0.01f);

		// the protein foods of each profile (meat, fish, eggs, poultry, nuts, legumes, soy) and the
		// dairy and vegetable shares
		assertArrayEquals(new float[] {13 / 7f, 8 / 7f, 2.6f / 7, 10.4f / 7, 2.4f / 7, 6 / 7f, 1.6f / 7},
				AppDatabase.getRecommendedAmounts(4, 2000, 0, profile(0, 2000)), 0.001f);
		assertArrayEquals(new float[] {3 / 7f, 11 / 7f, 11.5f / 7, 12 / 7f},
				AppDatabase.getRecommendedAmounts(4, 2000, 0, profile(1, 2000)), 0.001f);
		assertArrayEquals(new float[] {13 / 7f, 18 / 7f, 2},
				AppDatabase.getRecommendedAmounts(4, 2599, 0, profile(2, 2599)), 0.001f);
		assertArrayEquals(new float[] {4.2f, 4.2f, 4.2f, 8.4f},
				AppDatabase.getRecommendedAmounts(3, 2000, 1, profile(0, 2000)), 0.001f);
		assertArrayEquals(new float[] {1.5f / 7, 5 / 7f, 5.5f / 7, 4 / 7f},
				AppDatabase.getRecommendedAmounts(1, 2000, 0, profile(0, 2000)), 0.001f);
	}

	@Test
	public void aDairyFoodCountsAsItsFatClassOrAsFullFatInAMixedDish() {
		DiaryTest.start(0, 2000, 170);
		long[] id = {99000001, 99000002, 99000003, 99000004, 99000005, 99000006};
		food(id[0], 0, 1, 1, 0, 0.2f);
		food(id[1], 0, 1, 1, 0, 1.0f);
		food(id[2], 0, 1, 1, 0, 2.0f);
		food(id[3], 0, 1, 1, 0, 3.1f);
		food(id[4], 1, 1, 1, 0, 0.2f);
		food(id[5], 0, 1, 0, 1, 0.2f);
		float[][] sums = new float[6][];
		for (int i = 0; i < 6; i++)
			sums[i] = AppDatabase.getNutrientSums(3, DiaryTest.day(0), 0, id[i], 0, 200, profile(0, 2000));
		// no fat, low fat, reduced fat, full fat: 200 g of each food
		assertArrayEquals(new float[][] {{2, 0, 0, 0}, {0, 2, 0, 0}, {0, 0, 2, 0}, {0, 0, 0, 2}, {0, 0, 0, 2}, {0, 0, 0, 0}},
				sums);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDayStartsAtMidnightAndTheDateLabelShrinksInPixelsUntilItFits() {
		Calendar day = Calendar.getInstance();
		day.set(2024, 1, 29, 15, 30, 12);
		long afternoon = day.getTimeInMillis();
		day.set(2024, 1, 29, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(day.getTimeInMillis(), AppUtils.startOfDay(afternoon));

		// on a 320 dpi screen, twice the label's width less 20 px is free; the text starts at 20.5 px
		TextView wide = label(1000, afternoon);
		wide.setTextSize(TypedValue.COMPLEX_UNIT_PX, 19.5f);
		int fits = AppUtils.measureTextWidth(wide, wide.getText().toString());
		assertEquals(19.5f, label(fits / 2 + 21, afternoon).getTextSize(), 0);
		// with no room at all the text falls back to 18 sp
		assertEquals(36f, label(10, afternoon).getTextSize(), 0);
	}

	static TextView label(int width, long date) {
		TextView label = new TextView(RuntimeEnvironment.getApplication());
		label.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.5f);
		AppUtils.setDateText(2, date, label, RuntimeEnvironment.getApplication(), 320);
		return label;
	}

	static float[] totals(int goal, int days, int foodProfile) {
		return AppDatabase.getRecommendedTotals(goal, days, profile(foodProfile, goal));
	}

	static UserProfile profile(int foodProfile, int goal) {
		return new UserProfile(1, false, 30, false, 0, 170, 70, 0, 7, 0, goal, foodProfile);
	}

	/** A food of the user's own, stored as UserDefinedFood stores it. */
	static void food(long id, float grains, float dairy, float milk, float cheese, float solidFat) {
		AppDatabase.insertFoodEquiv(id, 0, 0, grains, grains, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, dairy, milk, 0, cheese,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, solidFat, 0, 0);
	}
}
