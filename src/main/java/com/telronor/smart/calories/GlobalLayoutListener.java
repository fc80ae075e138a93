/*
 * On every global layout pass, copies heightView's current pixel height into the static
 * TasksActivity.graphPaddingX, so the value follows later layout changes.
 */
package com.telronor.smart.calories;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TasksActivity activity;
    private final TextView heightView;

    GlobalLayoutListener(TasksActivity activity, TextView heightView) {
        this.activity = activity;
        this.heightView = heightView;
    }

    @Override
    public void onGlobalLayout() {
        TasksActivity.graphPaddingX = heightView.getHeight();
    }
}
