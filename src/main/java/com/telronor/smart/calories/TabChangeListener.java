/*
 * Maps the selected tab's tag to SearchActivity.currentTab (frequent 0, recent 1, favourite 2,
 * meals 3) and shows the add-meal button only on the meals tab. It then loads the list for that
 * tab.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener 
{
	final SearchActivity activity;

	TabChangeListener(SearchActivity searchActivity) 
	{
		activity = searchActivity;
	}

	public void onTabChanged(String tag) 
	{
		// Tags are compared with these string resources, so each tab has to be created with the
		// same strings as its tag.
		if (activity.getString(R.string.tab_name_frequent).equals(tag)) 
		{
			activity.addMealButton.setVisibility(View.GONE);
			SearchActivity.currentTab = 0;
		} 
		else if (activity.getString(R.string.tab_name_recent).equals(tag)) 
		{
			activity.addMealButton.setVisibility(View.GONE);
			SearchActivity.currentTab = 1;
		} 
		else if (activity.getString(R.string.tab_name_favourite).equals(tag))
		{
			activity.addMealButton.setVisibility(View.GONE);
			SearchActivity.currentTab = 2;
		} 
		else if (activity.getString(R.string.tab_name_meals).equals(tag)) 
		{
			activity.addMealButton.setVisibility(View.VISIBLE);
			SearchActivity.currentTab = 3;
		}

		// A tag that matches no branch leaves currentTab unchanged, so the tab shown before is
		// loaded again.
		activity.startLoadTask(false, SearchActivity.currentTab);

	}
}
