/*
 * Opens FaqActivity on a click and passes FaqActivity.MODE_EXPANDED as the SEARCH_MODE extra; the
 * intent is built from the application context but started from the activity.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class FaqClickListener implements View.OnClickListener 
{
	final SearchActivity activity;

	FaqClickListener(SearchActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent(activity.getApplicationContext(),
				FaqActivity.class);
		intent.putExtra("SEARCH_MODE", FaqActivity.MODE_EXPANDED);
		activity.startActivity(intent);
	}
}
