/*
 * Opens SearchActivity for one meal period when the add button in a MealPeriodAdapter group row is
 * clicked. It copies the adapter's day, value arrays, graph index and touch flag into the intent,
 * so the search screen starts from the same state.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class AddMealClickListener implements View.OnClickListener {
	/**
	 * Index of the group row this listener was built for; it travels in the intent as
	 * "food_period".
	 */
	private final int groupPosition;
	final MealPeriodAdapter adapter;

	AddMealClickListener(final MealPeriodAdapter adapter,
			final int groupPosition) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
	}

	@Override
	public void onClick(final View view) {
		final Intent intent = new Intent(this.adapter.context,
				SearchActivity.class);
		// A new task is required when the adapter's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("currentValues", this.adapter.currentValues);
		intent.putExtra("resultValues", this.adapter.resultValues);
		intent.putExtra(SearchActivity.DATA_KEY, this.adapter.date);
		intent.putExtra("food_period", this.groupPosition);
		intent.putExtra("CURRENT_GRAPH", this.adapter.currentGraph);
		intent.putExtra("TOUCH", this.adapter.touchEnabled);
		this.adapter.context.startActivity(intent);
	}
}
