/*
 * Opens FaqActivity when the view is clicked, building the intent from the held TasksActivity's
 * appContext and starting it from that activity.
 */
package com.telronor.smart.calories;

import android.content.Intent;
import android.view.View;

class TasksFaqClickListener implements View.OnClickListener {
    final TasksActivity activity;

    TasksFaqClickListener(TasksActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity.appContext, FaqActivity.class);
        this.activity.startActivity(intent);
    }
}
