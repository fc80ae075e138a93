/*
 * On any click, passes food profile code 0 to UserInfoChooseData.returnFoodProfiles and holds no
 * other state.
 */
package com.telronor.smart.calories;

import android.view.View;

class UsualProfileListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    UsualProfileListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnFoodProfiles(0);
    }
}
