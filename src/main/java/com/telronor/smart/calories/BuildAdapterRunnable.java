package com.telronor.smart.calories;

/**
 * Builds the list adapter, then posts ApplyAdapterRunnable to uiHandler to attach it.
 */
class BuildAdapterRunnable implements Runnable {
    final TasksActivity activity;

    BuildAdapterRunnable(TasksActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        this.activity.adapter = this.activity.buildAdapter();
        this.activity.uiHandler.post(new ApplyAdapterRunnable(this));
    }
}
