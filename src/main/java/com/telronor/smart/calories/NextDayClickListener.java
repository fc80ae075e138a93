package com.telronor.smart.calories;

import android.view.View;

class NextDayClickListener implements View.OnClickListener {
    final TasksActivity activity;

    NextDayClickListener(TasksActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        TasksActivity.selectedDate = TasksActivity.offsetDate(this.activity, 1);
        DatabaseFiles.setDateText(TasksActivity.currentPeriod, TasksActivity.selectedDate, this.activity.dateButton, this.activity.appContext, this.activity.screenDensity);
        TasksActivity.refreshGraph(this.activity, true, TasksActivity.currentGraph);
    }
}
