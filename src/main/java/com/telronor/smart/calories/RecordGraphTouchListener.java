/*
 * Turns a touch on the chart into a graph selection. While RecordActivity.touch is set, the
 * touched zone becomes the static currentGraph and a broadcast announces it. A fresh
 * LoadNutritionTask then replaces any load still pending or running.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

class RecordGraphTouchListener implements View.OnTouchListener {
    final RecordActivity activity;

    RecordGraphTouchListener(RecordActivity recordActivity) {
        activity = recordActivity;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {
        if (RecordActivity.touch) {
            int zoneIndex = activity.findZoneIndex(motionevent.getX(), motionevent.getY());
            // A zone of -1 makes LoadNutritionTask load the default chart.
            RecordActivity.currentGraph = zoneIndex;
            Intent intent = new Intent(TasksActivity.touchAction);
            intent.putExtra("CURRENT_GRAPH", RecordActivity.currentGraph);
            activity.currentActivity.sendBroadcast(intent);

            // Only one load may run at a time
            if (activity.task != null && (activity.task.getStatus() == AsyncTask.Status.RUNNING || activity.task.getStatus() == AsyncTask.Status.PENDING)) {
                activity.task.cancel(true);
                activity.task = null;
            }
            activity.task = new LoadNutritionTask(activity).execute(new Void[0]);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
