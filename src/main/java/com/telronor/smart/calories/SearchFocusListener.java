package com.telronor.smart.calories;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener
{
	final SearchActivity activity;

	SearchFocusListener(SearchActivity searchActivity) 
	{
		// Receive the searchActivity and save it in activity so onFocusChange can access it
		this.activity = searchActivity;
	}

	public void onFocusChange(View v, boolean hasFocus) 
	{
		// When the search box loses focus, the keyboard is shown again for it after 50 ms.
		if (!hasFocus) 
			activity.searchBox.postDelayed(new ShowKeyboardTask(this), 50);
	}

}
