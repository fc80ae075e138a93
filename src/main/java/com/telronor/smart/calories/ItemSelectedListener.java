/*
 * Reloads nutrition data whenever the portion unit changes, starting a fresh LoadNutritionTask and
 * keeping at most one in flight through the shared activity.task field.
 */
package com.telronor.smart.calories;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for change in portion unit.
 */
class ItemSelectedListener implements AdapterView.OnItemSelectedListener {		
	final RecordActivity activity;

    ItemSelectedListener(RecordActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A pending or running task is cancelled first so that its result for the old unit is not
		// delivered after the new request.
		if (activity.task != null && (activity.task.getStatus() == AsyncTask.Status.RUNNING || activity.task.getStatus() == AsyncTask.Status.PENDING) ) {
			activity.task.cancel(true);
			activity.task = null;
		}
		
		activity.task = new LoadNutritionTask(activity).execute();
	}
}
