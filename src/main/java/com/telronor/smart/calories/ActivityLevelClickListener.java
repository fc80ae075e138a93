/*
 * Reads which activity-level radio button is checked in the hosting activity; with none checked it
 * shows a toast and leaves the screen open, otherwise it closes the screen and logs the choice as
 * a level number.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

class ActivityLevelClickListener implements View.OnClickListener {
    final UserInfoActivity activity;

    ActivityLevelClickListener(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    public void onClick(View v) {
        int level;
        RadioGroup levelGroup = (RadioGroup) this.activity.findViewById(R.id.ActivityLevel);
        int checkedId = levelGroup.getCheckedRadioButtonId();
        // NO_ID means nothing is selected, so the early return keeps the activity open for another
        // try.
        if (checkedId == View.NO_ID) {
            Toast.makeText(this.activity.getApplicationContext(), "Please, choose your activity level", Toast.LENGTH_LONG).show();
            return;
        }
        // finish only schedules the close, so the switch below still runs; the mapped level is
        // written to the log and nowhere else.
        this.activity.finish();
        switch (checkedId) {
            case R.id.LowActivityLevelChoice:
                level = 1;
                break;
            case R.id.MidActivityLevelChoice:
                level = 2;
                break;
            case R.id.HighActivityLevelChoice:
                level = 3;
                break;
            default:
                level = -1;
                break;
        }
        AppUtils.logInfo("28/09 activity = " + level);
    }
}
