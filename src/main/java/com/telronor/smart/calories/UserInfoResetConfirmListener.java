/*
 * Confirming the reset sets the daily calorie goal to 2000, saves the shared profile to the
 * database and then closes the screen.
 */
package com.telronor.smart.calories;

import android.content.DialogInterface;

class UserInfoResetConfirmListener implements DialogInterface.OnClickListener {
    final UserInfo info;

    UserInfoResetConfirmListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(DialogInterface dialog, int id) {
        UserInfo.userProfile.setDailyGoal(2000);
        AppDatabase.saveUserProfile(UserInfo.userProfile);
        this.info.finish();
    }
}
