/*
 * Marks the expanded group in TasksActivity.shownFlags so that ApplyAdapterRunnable expands it
 * again.
 */
package com.telronor.smart.calories;

import android.widget.ExpandableListView;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final TasksActivity activity;

    GroupExpandListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onGroupExpand(int groupPosition) {
        TasksActivity.shownFlags[groupPosition] = true;
    }
}
