/*
 * Opens the record screen for a tapped food log entry: it looks up the entry from the shared
 * selected date and the group and child positions, copies the entry's fields plus current screen
 * state into intent extras, and starts the screen for a result with request code 103.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

class FoodChildClickListener implements ExpandableListView.OnChildClickListener {
    final ApplyAdapterRunnable parent;

    FoodChildClickListener(ApplyAdapterRunnable runnable) {
        this.parent = runnable;
    }

    public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
        // The raw list positions go straight into the lookup, so they find the right entry only
        // while the list's grouping matches the log for that date.
        FoodEntry entry = AppDatabase.getFoodLogItem(TasksActivity.selectedDate, groupPosition, childPosition);
        Intent foodIntent = new Intent(this.parent.parent.activity.appContext, RecordActivity.class);
        int foodPeriod = entry.getPeriod();
        long foodCode = entry.getFoodCode();
        String foodName = entry.getName();
        float foodWeight = entry.getWeight();
        int foodPortionCode = entry.getPortionCode();
        long foodId = entry.getLogId();
        int foodDescrCode = entry.getDescrCode();
        foodIntent.putExtra("food_id", foodId);
        foodIntent.putExtra("descr_code", foodDescrCode);
        foodIntent.putExtra("food_code", foodCode);
        foodIntent.putExtra("food_date", TasksActivity.selectedDate);
        foodIntent.putExtra("food_period", foodPeriod);
        foodIntent.putExtra("CURRENT_GRAPH", TasksActivity.currentGraph);
        // TOUCH is true in trial or subscribed mode and false in every other purchase mode.
        boolean b = TasksActivity.purchaseMode == TasksActivity.MODE_TRIAL || TasksActivity.purchaseMode == TasksActivity.MODE_SUBSCRIBED;
        foodIntent.putExtra("TOUCH", b);
        foodIntent.putExtra("food_weight", foodWeight);
        foodIntent.putExtra("food_name", foodName);
        foodIntent.putExtra("portion_code", foodPortionCode);
        // recommend_max_age carries 0 for metric units and 1 otherwise.
        foodIntent.putExtra("recommend_max_age", (this.parent.parent.activity.profile.isMetricUnits() ? 0 : 1));
        foodIntent.putExtra("currentPeriod", TasksActivity.currentPeriod);
        foodIntent.putExtra("resultValues", this.parent.parent.activity.resultValues);
        this.parent.parent.activity.startActivityForResult(foodIntent, 103);
        // Returning false reports the click as not consumed.
        return false;
    }
}
