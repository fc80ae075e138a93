/*
 * Closes the FAQ activity it was given whenever the clicked view is pressed, and does nothing
 * else.
 */
package com.telronor.smart.calories;

import android.view.View;

/**
 * Listener for the finish button.
 */
class FaqFinishListener implements View.OnClickListener {
    final FaqActivity activity;

    FaqFinishListener(FaqActivity activity) {
    	this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
