/*
 * Reloads nutrition data whenever the portion picker's value changes, replacing any
 * LoadNutritionTask still pending or running with a new one stored in activity.task.
 */
package com.telronor.smart.calories;

import android.os.AsyncTask;

import com.android.example.NumberPicker;

/**
 * Listener for change in portion value.
 */
class NumberChangedListener implements NumberPicker.OnChangedListener {		
	
	final RecordActivity activity;

    NumberChangedListener(RecordActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onChanged(NumberPicker picker, int oldVal, int newVal) {

		
		// The new value is written back to the activity's portionPicker before the reload is
		// started.
		activity.portionPicker.setCurrent(newVal);
		
		if (activity.task != null && (activity.task.getStatus() == AsyncTask.Status.RUNNING || activity.task.getStatus() == AsyncTask.Status.PENDING) ) {
			activity.task.cancel(true);
			activity.task = null;
		}
		
		activity.task = new LoadNutritionTask(activity).execute();
	}
}
