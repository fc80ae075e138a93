/*
 * Declining sets RESULT_CANCELED before finishing, so the caller sees the terms were refused; no
 * tracking event is sent.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.view.View;

class TermsDeclineClickListener implements View.OnClickListener {
    final TermsOfUsage usage;

    TermsDeclineClickListener(TermsOfUsage termsOfUsage) {
        this.usage = termsOfUsage;
    }

    public void onClick(View v) {
        this.usage.setResult(Activity.RESULT_CANCELED);
        this.usage.finish();
    }
}
