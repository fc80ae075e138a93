/*
 * Reacts to a switch between the daily, weekly and monthly tabs. It sets the static currentPeriod,
 * then updates the date button, recomputes the recommended totals and redraws the current graph
 * for that period.
 */
package com.telronor.smart.calories;

import android.widget.TabHost;

import com.google.analytics.tracking.android.EasyTracker;

class PeriodTabChangeListener implements TabHost.OnTabChangeListener {
    final TasksActivity activity;
    private final UserProfile initialProfile;

    PeriodTabChangeListener(TasksActivity activity, UserProfile initialProfile) {
        this.activity = activity;
        this.initialProfile = initialProfile;
    }

    @Override
    public void onTabChanged(String tabId) {
        this.activity.setControlsEnabled(true);

        // Tab ids are matched against string resources; an unknown id leaves currentPeriod as it
        // was.
        if (this.activity.getString(R.string.tab_name_daily).equals(tabId)) {
            TasksActivity.currentPeriod = 0;
        } else if (this.activity.getString(R.string.tab_name_weekly).equals(tabId)) {
            TasksActivity.currentPeriod = 1;
        } else if (this.activity.getString(R.string.tab_name_monthly).equals(tabId)) {
            TasksActivity.currentPeriod = 2;
        }

        EasyTracker.getTracker().sendEvent("Tab change", "", String.valueOf(this.activity.profile.getFoodProfile()), Long.valueOf(TasksActivity.currentPeriod));
        // Both this call and the totals below read currentPeriod, so currentPeriod must be set
        // first.
        AppUtils.setDateText(TasksActivity.currentPeriod, TasksActivity.selectedDate, this.activity.dateButton, this.activity.appContext, this.activity.screenDensity);
        // Uses the profile captured at construction, not activity.profile.
        this.activity.resultValues = AppDatabase.getRecommendedTotals(this.activity.profile.getDailyGoal(), TasksActivity.currentPeriod, this.initialProfile);
        this.activity.refreshGraph(true, TasksActivity.currentGraph);
    }
}
