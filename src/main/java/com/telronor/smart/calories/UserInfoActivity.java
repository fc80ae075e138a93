/*
 * Shows the user_info_activity layout and passes its save button to ActivityLevelClickListener,
 * which is given this activity; it also sets the analytics tracker context.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class UserInfoActivity extends Activity {
	@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(this);
    setContentView(R.layout.user_info_activity);
    
    ((Button) UserInfoActivity.this.findViewById(R.id.SaveButton)).setOnClickListener(new ActivityLevelClickListener(this));
	}
}
