/*
 * Runs the same search as the search button when the keyboard's Done action fires. Any running
 * task is cancelled and cleared before the new one is stored.
 */
package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener 
{
	final SearchActivity activity;

	SearchEditorActionListener(SearchActivity activity)
	{
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean isHandled = false;

		if (actionId == EditorInfo.IME_ACTION_DONE) 
		{
			if (activity.task != null) 
			{
				activity.task.cancel(true);
				activity.task = null;
			}

			// Show search tab
			activity.showSearchTab();
			
			activity.task = new SearchTask(activity, true, -1)
					.execute();
			activity.addMealButton.setVisibility(View.VISIBLE);
			// Returning true tells the TextView that Done was consumed; every other action id
			// returns false and keeps its default handling.
			isHandled = true;
		}
		return isHandled;
	}
}
