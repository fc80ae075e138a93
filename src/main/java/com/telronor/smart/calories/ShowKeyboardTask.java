/*
 * Runnable that SearchFocusListener posts. It asks the input method manager to show the soft
 * keyboard for the search box of that listener's activity.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable 
{
	final SearchFocusListener listener;

	ShowKeyboardTask(SearchFocusListener listener)
	{
		this.listener = listener;
	}

	public void run() 
	{
		InputMethodManager imm = (InputMethodManager) listener.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(listener.activity.searchBox, 0); 
	}
}
