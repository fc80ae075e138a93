/*
 * Opens the tasks activity's search when the view is tapped.
 */
package com.telronor.smart.calories;

import android.view.View;

class TasksRefreshClickListener implements View.OnClickListener {
    final TasksActivity activity;

    TasksRefreshClickListener(TasksActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        this.activity.openSearch();
    }
}
