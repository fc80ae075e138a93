/*
 * Cursor adapter for food search rows. Each row takes the meal name from column 1 and a number
 * from column 2. The number sets a translucent green-to-red background, and the query words inside
 * the name are shown grey and bold.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class SearchResultsAdapter extends CursorAdapter {
    float[] calorieValues = new float[5];
    float[] referenceValues = new float[5];
    float[] ratios = new float[5];
    Context context;
    /**
     * The constructor sets this to the sum, over indices 0 to 6, of each calorie value divided by
     * its reference value, with each quotient cut to an int before adding; e.g. 450/200 adds 2.
     */
    int dailyTotal = 0;
    String query;
    int threshold = 20;

    public SearchResultsAdapter(Context context, String query, Cursor c, float[] calorieValues, float[] referenceValues) {
        super(context, c);

        this.context = context;
        this.calorieValues = calorieValues;
        this.referenceValues = referenceValues;

        // Both arrays passed in must hold at least seven entries, or this loop throws.
        for (int i = 0; i < 7; i++) {
            dailyTotal += (int) (calorieValues[i] / referenceValues[i]);
        }

        this.query = query;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView searchMealView = (TextView) view.findViewById(R.id.searchMeal);
        String mealName = cursor.getString(1);
        float overGoal = cursor.getFloat(2);

        // Negative values are clamped to 0 so the hue never goes above 120.
        if (overGoal < 0) {
            overGoal = 0;
        }

        // hue goes from green (120) down to red (0) as the value grows
        float[] hsv = new float[3];
        // With threshold 20, hue = 120 - 6000 * overGoal. So 0 gives 120, 0.01 gives 60, and
        // anything from 0.02 up is capped at 0.
        hsv[0] = 120.0F - 1200.0F * overGoal * 100.0F / threshold > 0.0F ? 120.0F - overGoal * 1200.0F * 100.0F / threshold : 0.0F;
        hsv[1] = 100;
        hsv[2] = 100;

        view.setBackgroundColor(Color.HSVToColor(50, hsv));

        // The query is split on single spaces. A doubled space yields an empty part, which matches
        // at index 0 and adds a zero-length span.
        String[] parts = this.query.split("\\ ");
        SpannableStringBuilder spans = new SpannableStringBuilder(mealName);
        int point;

        for (int i = 0; i < parts.length; i++) {
            // Only the first case-insensitive match of each part is marked; e.g. "soup" in
            // "Chicken Soup" spans 8 to 12.
            point = mealName.toLowerCase().indexOf(parts[i].toLowerCase());

            if (point != -1) {
                int end = point + parts[i].length();
                CharacterStyle cs = new ForegroundColorSpan(0xFF9E9E9E);
                CharacterStyle cs2 = new StyleSpan(android.graphics.Typeface.BOLD);
                spans.setSpan(cs, point, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spans.setSpan(cs2, point, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        searchMealView.setText(spans);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without attaching it to parent; the list adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.simple_list, parent, false);
        bindView(view, context, cursor);

        return view;
    }
}
