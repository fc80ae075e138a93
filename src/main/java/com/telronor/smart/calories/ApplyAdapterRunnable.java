/*
 * Attaches the adapter that BuildAdapterRunnable built to the activity's expandable list, adds a
 * child-click listener, and re-expands the groups marked as shown.
 */
package com.telronor.smart.calories;

class ApplyAdapterRunnable implements Runnable {
    final BuildAdapterRunnable parent;

    ApplyAdapterRunnable(BuildAdapterRunnable parent) { this.parent = parent; }

    @Override
    public void run() {
        this.parent.activity.expandableList.setAdapter(this.parent.activity.adapter);
        this.parent.activity.expandableList.setOnChildClickListener(new FoodChildClickListener(this));

        // Only groups 0 to 4 are checked; GroupExpandListener and GroupCollapseListener keep
        // shownFlags up to date.
        for (int i = 0; i < 5; i++) {
            if (TasksActivity.shownFlags[i]) {
                this.parent.activity.expandableList.expandGroup(i);
            }
        }
    }
}
