/*
 * Dialog button that only cancels its dialog; the stored activity is never read here.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final TasksActivity activity;

    CancelClickListener(TasksActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
