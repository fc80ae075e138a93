package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the user for a review of the app. TasksActivity.handleExit starts it for result 108 when
 * the launch countdown reaches 1, and ends the app on any result. Rate now opens the store page
 * and returns RESULT_OK; Later and No, thanks return RESULT_CANCELED.
 */
public class UserReview extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_review);
		findViewById(R.id.rateNowButton).setOnClickListener(this);
		findViewById(R.id.laterButton).setOnClickListener(this);
		findViewById(R.id.noThanksButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.rateNowButton) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.telronor.smart.calories"));
			startActivity(intent);
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
