/*
 * Opens UserDefinedFood on a click, passing the current search box text as CUSTOM_MEAL_NAME, and
 * starts it for a result with request code 110.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class CustomMealClickListener implements View.OnClickListener 
{
	final SearchActivity activity;

	CustomMealClickListener(SearchActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		Intent intent = new Intent(activity.context, UserDefinedFood.class);
		intent.putExtra("CUSTOM_MEAL_NAME", activity.searchBox.getText().toString());
		activity.startActivityForResult(intent, 110);
	}
}
