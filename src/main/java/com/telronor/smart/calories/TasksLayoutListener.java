/*
 * On every global layout pass, copies the top bar's current height into the shared graphPaddingY
 * value, keeping it current after size changes.
 */
package com.telronor.smart.calories;

import android.view.ViewTreeObserver;

class TasksLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TasksActivity activity;

    TasksLayoutListener(TasksActivity context) {
        this.activity = context;
    }

    public void onGlobalLayout() {
        TasksActivity.graphPaddingY = this.activity.topBar.getHeight();
    }
}
