/*
 * Saves the profile through UserInfo.saveProfile when tapped, the same call the save and update
 * listeners make.
 */
package com.telronor.smart.calories;

import android.view.View;

class UserInfoRefreshClickListener implements View.OnClickListener {
    final UserInfo info;

    UserInfoRefreshClickListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(View view) {
        this.info.saveProfile();
    }
}
