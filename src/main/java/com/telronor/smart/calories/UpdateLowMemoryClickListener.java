/*
 * OK button of UpdateTask's low-memory dialog; it dismisses the dialog, then finishes the
 * StartActivity that ran the update.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

class UpdateLowMemoryClickListener implements DialogInterface.OnClickListener {
    final UpdateTask updateTask;

    UpdateLowMemoryClickListener(UpdateTask updateTask) { this.updateTask = updateTask; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        this.updateTask.activity.finish();
    }
}
