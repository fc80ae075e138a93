/*
 * Replaces the record screen with the food search screen, carrying over the chart values, food
 * date, selected graph and touch flag, with period fixed at 0.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final RecordActivity activity;

    SearchClickListener(RecordActivity recordActivity) {
        activity = recordActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), SearchActivity.class);
        intent.putExtra("currentValues", activity.nutrientValues);
        intent.putExtra("resultValues", activity.resultValues);
        intent.putExtra(SearchActivity.DATA_KEY, activity.foodDate);
        intent.putExtra("period", 0);
        intent.putExtra("CURRENT_GRAPH", RecordActivity.currentGraph);
        intent.putExtra("TOUCH", RecordActivity.touch);
        // Finishing first means the record screen does not stay beneath the search screen.
        activity.finish();
        activity.startActivity(intent);
    }
}
