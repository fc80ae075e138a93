/*
 * Searches as the user types: each change cancels the previous SearchTask and starts a new one
 * while the box holds at least three characters. Shorter text removes the list's adapter instead.
 */
package com.telronor.smart.calories;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher 
{
	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) 
	{
		this.activity = activity;
	}

	public void afterTextChanged(Editable s)	
	{
		// Example: "ap" (2 characters) empties the list and "app" (3 characters) runs a search.
		if (s.toString().length() > 2) {
			// cancel the previous task if there is one
			if (activity.task != null) {
				activity.task.cancel(true);
				activity.task = null;
			}

			activity.showSearchTab();

			// create a search task to search the database
			activity.task = new SearchTask(activity, false, -1)
					.execute();
			activity.addMealButton.setVisibility(View.VISIBLE);
		} else {
			activity.searchAdapter = null;
			activity.listView.setAdapter(activity.searchAdapter);
		}

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
