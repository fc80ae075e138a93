/*
 * Prepares the food database while StartActivity shows a progress dialog. In the background it
 * opens the database, applies each schema step whose threshold is above dbVersion, and then
 * creates the user profiles. Back on the UI thread it either replaces the start screen with
 * TasksActivity or, when lowMemory is set, shows a dialog whose OK finishes the activity.
 */
package com.telronor.smart.calories;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;

class UpdateTask extends AsyncTask<Void, Void, Void> {
    final StartActivity activity;

    UpdateTask(StartActivity activity) { this.activity = activity; }

    private ProgressDialog progressDialog;
    /**
     * Set from the result of initDatabase or by a failed schema step; onUpdateComplete branches on
     * it.
     */
    boolean lowMemory = false;

    @Override
    protected Void doInBackground(Void... theParams) {
        return checkForUpdates(theParams);
    }

    protected Void checkForUpdates(Void... theParams) {
        try {
            lowMemory = AppDatabase.initDatabase(this.activity.context);
            EasyTracker.getTracker().sendEvent("Update", "check updates", "true", Long.valueOf(1));
        } catch (IOException e) {
            EasyTracker.getTracker().sendEvent("Update", "check updates", "false", Long.valueOf(0));
            e.printStackTrace();
        }

        try {
            // Steps run oldest first; e.g. if dbVersion reads 65, only the 66, 67 and 68 steps
            // run, while at 62 all six run.
            if (AppDatabase.dbVersion < 63) {
                AppDatabase.migrateDatabase();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo63", "true", Long.valueOf(1));
            }

            if (AppDatabase.dbVersion < 64) {
                AppDatabase.createFavTable();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo64", "true", Long.valueOf(1));
            }

            if (AppDatabase.dbVersion < 65) {
                AppDatabase.ensureUserProfile();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo65", "true", Long.valueOf(1));
            }

            if (AppDatabase.dbVersion < 66) {
                AppDatabase.addEquivColumns();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo66", "true", Long.valueOf(1));
            }

            if (AppDatabase.dbVersion < 67) {
                AppDatabase.addPurchasedColumns();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo67", "true", Long.valueOf(1));
            }

            if (AppDatabase.dbVersion < 68) {
                AppDatabase.upgradeUserProfile();
                EasyTracker.getTracker().sendEvent("Update", "updateDBTo68", "true", Long.valueOf(1));
            }

            // Reached after the version steps whether or not any of them ran.
            AppDatabase.createUserProfiles();
        } catch (IOException e) {
            AppUtils.logInfo("22/09 problem: " + e.toString());
            EasyTracker.getTracker().sendEvent("Update", "updateDBTo63", "false", Long.valueOf(0));
            lowMemory = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onUpdateComplete(result);
    }

    protected void onUpdateComplete(Void result) {
        // progressDialog is null when showing it failed in onPreExecute; the resulting exception
        // is caught here.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
        }

        if (!lowMemory) {
            // StartActivity finishes before TasksActivity starts, so going back from TasksActivity
            // does not return to the start screen.
            this.cancel(true);
            this.activity.finish();
            Intent intent;
            intent = new Intent(activity.context, TasksActivity.class);
            this.activity.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Not enough free memory");
            builder.setMessage("Please, make free at least 7 mB for food database update and try again. Thank you!");
            builder.setPositiveButton("OK", new UpdateLowMemoryClickListener(UpdateTask.this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            // If showing fails, the error is logged and progressDialog stays null.
            progressDialog = ProgressDialog.show(this.activity.context, this.activity.getString(R.string.pd_food_db_loading), this.activity.getString(R.string.pd_pleas_wait));
        } catch (Exception e) {
            AppUtils.logInfo("22/09 probllem: " + e.toString());
        }
    }
}
