package com.telronor.smart.calories;

import android.os.AsyncTask;

/**
 * Computes chart data on a background thread and draws it on the UI thread when done.
 */
class LoadNutritionTask extends AsyncTask<Void, Void, Void> {
    final RecordActivity activity;

    LoadNutritionTask(RecordActivity acivity) {
        activity = acivity;
    }

    /**
     * Runs off the UI thread. Graph -1 loads the default chart values; any other index loads the X
     * and Y series into the static fields.
     */
    protected Void loadData(Void... params) {
        if (RecordActivity.CURRENT_GRAPH == -1)
            activity.nutrientValues = AppDatabase.getDailyTotals(activity.foodId, activity.defaultPortion,
                    activity.foodCode, activity.servingAmount, activity.lastWeight);
        else {
            RecordActivity.points = AppDatabase.getNutrientSums(RecordActivity.CURRENT_GRAPH, activity.foodId, activity.defaultPortion,
                    activity.foodCode, activity.servingAmount, activity.lastWeight,
                    activity.upData);
            RecordActivity.botPoints = AppDatabase.getRecommendedAmounts(RecordActivity.CURRENT_GRAPH, activity.upData.getDailyGoal(),
                    activity.defaultPortion, activity.upData);
        }
        return null;
    }

    /**
     * Runs on the UI thread. The default chart is drawn with 5 points, and any other graph with as
     * many points as graphValuesX holds.
     */
    protected void showResults(Void result) {
        if (RecordActivity.CURRENT_GRAPH == -1)
            activity.graph.configure(5, activity.defaultLimit, activity.portionCount, activity.screenWidth,
                    activity.screenHeight, activity.nutrientValues, activity.resultValues, activity.isLandscape, 0,
                    RecordActivity.CURRENT_GRAPH, false, activity.currentActivity, activity.upData.getFoodProfile());
        else
            activity.graph.configure(RecordActivity.points.length, activity.defaultLimit, activity.portionCount,
                    activity.screenWidth, activity.screenHeight, RecordActivity.points, RecordActivity.botPoints, activity.isLandscape,
                    0, RecordActivity.CURRENT_GRAPH, false, activity.currentActivity, activity.upData.getFoodProfile());
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadData(params);
    }

    protected void onPostExecute(Void result) {
        showResults(result);
    }

    /**
     * Runs on the UI thread before loadData, so the widgets are read here. lastWeight is the
     * portion amount times the unit weight, for example 2 × 30 = 60.
     */
    protected void onPreExecute() {
        int index = activity.portionSpinner.getSelectedItemPosition();
        activity.portionCursor.moveToPosition(index);
        index = activity.portionPicker.getCurrent();
        float portionAmount = Float.parseFloat(activity.portionAmounts[index]);
        float unitWeight = Float.parseFloat(activity.portionCursor.getString(1));
        activity.lastWeight = portionAmount * unitWeight;
    }
}
