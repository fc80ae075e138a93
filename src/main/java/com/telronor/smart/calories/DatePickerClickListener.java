/*
 * Opens the date picker seeded with the shared selected date, started for a result so the answer
 * comes back to the tasks activity tagged with request code 100.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class DatePickerClickListener implements View.OnClickListener {
    final TasksActivity activity;

    DatePickerClickListener(TasksActivity context) {
        this.activity = context;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity.appContext, myDatePicker.class);
        intent.putExtra("CurrentDate", TasksActivity.selectedDate);
        this.activity.startActivityForResult(intent, 100);
    }
}
