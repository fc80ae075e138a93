/*
 * Runnable that calls TasksActivity.updatePurchaseMode on whatever thread runs it.
 */
package com.telronor.smart.calories;

class RefreshRunnable implements Runnable {
    final TasksActivity activity;

    RefreshRunnable(TasksActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        this.activity.updatePurchaseMode();
    }
}
