/*
 * Clears the collapsed group's entry in TasksActivity.shownFlags, so ApplyAdapterRunnable leaves
 * that group closed.
 */
package com.telronor.smart.calories;

import android.widget.ExpandableListView;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final TasksActivity activity;

    GroupCollapseListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onGroupCollapse(int groupPosition) {
        TasksActivity.shownFlags[groupPosition] = false;
    }
}
