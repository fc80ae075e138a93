/*
 * Empties the SearchActivity search box on a click and asks the input method manager to show the
 * soft keyboard for that box, so the user can type again at once.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearClickListener implements View.OnClickListener 
{
	final SearchActivity activity;
	
	ClearClickListener(SearchActivity activity) 
	{
		this.activity = activity;
	}
	
	public void onClick(View view) 
	{
		activity.searchBox.setText("");
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.searchBox, 0); 
	}
}
