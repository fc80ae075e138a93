/*
 * Starts a fresh search on a click: it cancels any running SearchTask, shows the search tab,
 * stores a newly executed SearchTask in activity.task and shows the add-meal button.
 */
package com.telronor.smart.calories;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener 
{
	final SearchActivity activity;

	SearchButtonClickListener(SearchActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		if (activity.task != null) 
			activity.task.cancel(true);
		// Show search tab
		activity.showSearchTab();
		activity.task = new SearchTask(activity, true, -1).execute();
		activity.addMealButton.setVisibility(View.VISIBLE);
	}
}
