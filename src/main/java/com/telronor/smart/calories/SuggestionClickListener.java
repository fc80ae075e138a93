/*
 * Opens the record for a tapped search suggestion. It looks up the suggestion text by the row id,
 * appends that text to SuggestionProvider.RECORDS_URI as the intent's data, and passes the intent
 * and the adapter's cursor to startRecordActivity.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class SuggestionClickListener implements AdapterView.OnItemClickListener 
{
	final SearchActivity activity;

	SuggestionClickListener(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Cursor cursor = activity.searchAdapter.getCursor();
		// A cursor that has not been moved sits at -1, so it is placed on the tapped row; a cursor
		// that has already been placed is left where it is.
		if (cursor != null && cursor.getPosition() == -1)
			cursor.moveToPosition(position);
		String str[] = {"_id", "suggest_text_1", "suggest_intent_data_id"};
		String temp = AppDatabase.getSuggestText(String.valueOf(id), str);
		Uri data = Uri.parse(SuggestionProvider.RECORDS_URI + temp);
		
		Intent intent = new Intent();
		intent.setData(data);
		activity.startRecordActivity(intent, cursor);
	}
}
