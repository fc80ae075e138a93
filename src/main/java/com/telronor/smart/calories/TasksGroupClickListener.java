/*
 * Group click handler that always returns false, so the expandable list still performs its default
 * expand and collapse on every group tap.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.ExpandableListView;

class TasksGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final TasksActivity activity;

    TasksGroupClickListener(TasksActivity context) {
        this.activity = context;
    }

    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }
}
