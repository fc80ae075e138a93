/*
 * Moves focus to the search box on every touch of the view it is set on and returns true, which
 * consumes the event.
 */
package com.telronor.smart.calories;

import android.view.MotionEvent;
import android.view.View;

class SearchTouchListener implements View.OnTouchListener 
{
	final SearchActivity activity;

	SearchTouchListener(SearchActivity activity)
	{
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) 
	{
		activity.searchBox.requestFocusFromTouch();
		return true;
	}
}
