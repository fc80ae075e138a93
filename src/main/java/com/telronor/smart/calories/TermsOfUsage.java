/*
 * Shows the terms layout and hands its agree and reject buttons to separate listeners, each given
 * this activity; UserInfo starts it under request code 105 and reacts to RESULT_OK or
 * RESULT_CANCELED. The rest is analytics: the tracker context is set in onCreate, a screen view is
 * sent on resume, and activityStart and activityStop bracket the visible period.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

public class TermsOfUsage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
		setContentView(R.layout.terms_of_usage);
		
		((Button) TermsOfUsage.this.findViewById(R.id.agreeButton)).setOnClickListener(new TermsAgreeClickListener(TermsOfUsage.this));
		((Button) TermsOfUsage.this.findViewById(R.id.rejectButton)).setOnClickListener(new TermsDeclineClickListener(TermsOfUsage.this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EasyTracker.getTracker().sendView("/" + getLocalClassName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop Google Analytics.
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
	}
}
