/*
 * Shows the start screen, records the start of the current day and runs an UpdateTask in the
 * background, cancelling it if the activity is destroyed; the lifecycle methods also report screen
 * views and activity start and stop to analytics.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

@SuppressWarnings("unused")
public class StartActivity extends Activity {
    AsyncTask task;
    long startTime;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().setContext(this);
        setContentView(R.layout.start_activity);
        context = this;
        // Today's midnight, from AppUtils.startOfDay applied to the current time.
        startTime = AppUtils.startOfDay(Calendar.getInstance().getTimeInMillis());
        if (task != null)
            task.cancel(true);

        task = new UpdateTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running would go on for this destroyed activity; the next one starts anew.
        if (task != null)
            task.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
       
        // Sends a screen view named after this activity's class.
        EasyTracker.getTracker().sendView("/" + getLocalClassName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        EasyTracker.getInstance().activityStop(this);
    }

}
