package com.telronor.smart.calories;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A class that hides the keyboard so it doesn't cover the whole screen
 */
class HideKeyboardListener implements View.OnClickListener {
    final RecordActivity activity;

    HideKeyboardListener(RecordActivity activity) {
    	this.activity = activity;
    }

    public void onClick(View v) {        	
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
              Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the clicked view. With HIDE_NOT_ALWAYS, a keyboard shown with
        // SHOW_FORCED stays up.
        imm.hideSoftInputFromWindow(v.getWindowToken(),
              InputMethodManager.HIDE_NOT_ALWAYS);        
    }
}
