/*
 * Triggers UserInfo.calculateCalories on tap; it neither resets nor saves the profile here.
 */
package com.telronor.smart.calories;

import android.view.View;

class UserInfoResetClickListener implements View.OnClickListener {
    final UserInfo info;

    UserInfoResetClickListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(View view) {
        this.info.calculateCalories();
    }
}
