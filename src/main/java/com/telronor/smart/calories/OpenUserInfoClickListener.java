/*
 * Dialog button that starts the UserInfo screen with startActivityForResult and request code 102,
 * the code by which the returned result is matched to this call.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;
import android.content.Intent;

class OpenUserInfoClickListener implements DialogInterface.OnClickListener {
    final TasksActivity activity;

    OpenUserInfoClickListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent myIntent = new Intent(this.activity.appContext, UserInfo.class);

        this.activity.startActivityForResult(myIntent, 102);
    }
}
