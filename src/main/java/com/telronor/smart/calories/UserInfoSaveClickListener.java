/*
 * Saves the profile via UserInfo.saveProfile when the save view is tapped.
 */
package com.telronor.smart.calories;

import android.view.View;

class UserInfoSaveClickListener implements View.OnClickListener {
    final UserInfo info;

    UserInfoSaveClickListener(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void onClick(View view) {
        this.info.saveProfile();
    }
}
