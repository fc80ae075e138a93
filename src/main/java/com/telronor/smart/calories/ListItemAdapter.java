/*
 * Builds list rows from the simple_list layout, reusing a recycled row when the list passes one
 * in.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListItemAdapter extends ArrayAdapter {

	Context context;

	protected ListItemAdapter() {
	    super(null, 0);
	}

	@Override
	public View getView(int pos, View rowView, ViewGroup parent) {
		
		LinearLayout layout;

		// A null rowView means there is no row to recycle, so a new LinearLayout is made and the
		// layout is inflated into it; otherwise the given row is cast and reused as it is.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = new LinearLayout(context);

			inflater.inflate(R.layout.simple_list, layout);

		} else {
			layout = (LinearLayout) rowView;
		}

		TextView title = (TextView) layout.findViewById(R.id.searchMeal);

		// Only the text size of the searchMeal view is set here.
		title.setTextSize((float) 15);

		return layout;
	}
}
