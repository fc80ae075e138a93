/*
 * Dispatches the activity's broadcasts by action. Subscribe and unsubscribe refresh the purchase
 * mode and the PRO button, the enabled action re-enables the controls, and the touch action sets
 * the selected graph.
 */
package com.telronor.smart.calories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TasksBroadcastReceiver extends BroadcastReceiver {
    final TasksActivity activity;

    TasksBroadcastReceiver(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(TasksActivity.subscribeAction)) {
            this.activity.updatePurchaseMode();
            this.activity.updateProButton();
        } else if (action.equals(TasksActivity.unsubscribeAction)) {
            // Unsubscribing clears the graph selection before the purchase mode is refreshed.
            TasksActivity.currentGraph = -1;

            this.activity.updatePurchaseMode();
            this.activity.updateProButton();
        } else if (action.equals(TasksActivity.enabledAction)) {
            // the PRO tutorial has ended on the main chart
            TasksActivity.currentGraph = -1;
            this.activity.setControlsEnabled(true);
        } else if (action.equals(TasksActivity.touchAction) && intent.getData() != null) {
            TasksActivity.currentGraph = intent.getIntExtra("CURRENT_GRAPH", TasksActivity.currentGraph);
        }
    }
}
