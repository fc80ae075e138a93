package com.telronor.smart.calories;

import android.view.View;

class TermsDeclineClickListener implements View.OnClickListener {
    final TermsOfUsage usage;

    TermsDeclineClickListener(TermsOfUsage termsOfUsage) {
        this.usage = termsOfUsage;
    }

    public void onClick(View v) {
        this.usage.setResult(0);
        this.usage.finish();
    }
}
