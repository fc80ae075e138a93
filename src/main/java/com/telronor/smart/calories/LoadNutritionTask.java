package com.telronor.smart.calories;

import android.os.AsyncTask;

/**
 * Computes chart data on a background thread and draws it on the UI thread when done.
 */
class LoadNutritionTask extends AsyncTask<Void, Void, Void> {
    final RecordActivity activity;

    LoadNutritionTask(RecordActivity recordActivity) {
        activity = recordActivity;
    }

    /**
     * Runs off the UI thread. Graph -1 loads the default chart values; any other index loads the
     * nutrient sums and recommended amounts into the static fields.
     */
    protected Void loadData(Void... params) {
        if (RecordActivity.currentGraph == -1)
            activity.nutrientValues = AppDatabase.getDailyTotals(activity.foodDate, activity.daysInterval,
                    activity.foodCode, activity.oldFoodWeight, activity.newFoodWeight);
        else {
            RecordActivity.nutrientSums = AppDatabase.getNutrientSums(RecordActivity.currentGraph, activity.foodDate, activity.daysInterval,
                    activity.foodCode, activity.oldFoodWeight, activity.newFoodWeight,
                    activity.profile);
            RecordActivity.recommendedAmounts = AppDatabase.getRecommendedAmounts(RecordActivity.currentGraph, activity.profile.getDailyGoal(),
                    activity.daysInterval, activity.profile);
        }
        return null;
    }

    /**
     * Runs on the UI thread. The default chart is drawn with 5 points, and any other graph with as
     * many points as nutrientSums holds.
     */
    protected void showResults(Void result) {
        if (RecordActivity.currentGraph == -1)
            activity.graph.configure(5, activity.chartHeight, activity.chartInset, activity.screenWidth,
                    activity.screenHeight, activity.nutrientValues, activity.resultValues, activity.isLandscape, 0,
                    RecordActivity.currentGraph, false, activity.currentActivity, activity.profile.getFoodProfile());
        else
            activity.graph.configure(RecordActivity.nutrientSums.length, activity.chartHeight, activity.chartInset,
                    activity.screenWidth, activity.screenHeight, RecordActivity.nutrientSums, RecordActivity.recommendedAmounts, activity.isLandscape,
                    0, RecordActivity.currentGraph, false, activity.currentActivity, activity.profile.getFoodProfile());
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadData(params);
    }

    protected void onPostExecute(Void result) {
        showResults(result);
    }

    /**
     * Runs on the UI thread before loadData, so the widgets are read here. newFoodWeight is the
     * portion amount times the unit weight, for example 2 × 30 = 60.
     */
    protected void onPreExecute() {
        int index = activity.portionSpinner.getSelectedItemPosition();
        activity.portionCursor.moveToPosition(index);
        index = activity.portionPicker.getCurrent();
        float portionAmount = Float.parseFloat(activity.portionAmounts[index]);
        float unitWeight = Float.parseFloat(activity.portionCursor.getString(1));
        activity.newFoodWeight = portionAmount * unitWeight;
    }
}
