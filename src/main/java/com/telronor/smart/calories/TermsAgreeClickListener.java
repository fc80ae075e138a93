/*
 * Accepting the terms sets RESULT_OK, sends an agree event through EasyTracker and then closes the
 * terms screen.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

class TermsAgreeClickListener implements View.OnClickListener {
    final TermsOfUsage usage;

    TermsAgreeClickListener(TermsOfUsage termsOfUsage) {
        this.usage = termsOfUsage;
    }

    public void onClick(View v) {
        // The result is set before finish so the calling activity receives RESULT_OK.
        this.usage.setResult(Activity.RESULT_OK);
        EasyTracker.getTracker().sendEvent("Terms", "terms od usage", "agree", Long.valueOf(1L));
        this.usage.finish();
    }
}
