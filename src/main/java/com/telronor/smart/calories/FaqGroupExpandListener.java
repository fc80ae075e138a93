/*
 * Reports each expanded help group to Google Analytics as a view named from the activity's
 * searchMode and the group index, so expanding group 2 sends "HELP-" + searchMode + "-2".
 */
package com.telronor.smart.calories;

import android.widget.ExpandableListView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Tracks which help group was expanded.
 */
class FaqGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final FaqActivity activity;

    FaqGroupExpandListener(FaqActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onGroupExpand(int groupPosition) {
        EasyTracker.getTracker().sendView("HELP-" + activity.searchMode + "-" + groupPosition);		
	}
}
