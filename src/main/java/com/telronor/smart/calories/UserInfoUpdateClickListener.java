/*
 * Handles the update tap with the same saveProfile call the save listener uses.
 */
package com.telronor.smart.calories;

import android.view.View;

class UserInfoUpdateClickListener implements View.OnClickListener {
    final UserInfo info;

    UserInfoUpdateClickListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(View view) {
        this.info.saveProfile();
    }
}
