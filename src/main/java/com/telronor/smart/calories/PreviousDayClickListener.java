/*
 * Moves the shared selected date one day back, redraws the date label for the current period and
 * refreshes the current graph, in that order so both use the new date.
 */
package com.telronor.smart.calories;

import android.view.View;

class PreviousDayClickListener implements View.OnClickListener {
    final TasksActivity activity;

    PreviousDayClickListener(TasksActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        TasksActivity.selectedDate = this.activity.offsetDate(-1);
        AppUtils.setDateText(TasksActivity.currentPeriod, TasksActivity.selectedDate, this.activity.dateButton, this.activity.appContext, this.activity.screenDensity);
        this.activity.refreshGraph(true, TasksActivity.currentGraph);
    }
}
