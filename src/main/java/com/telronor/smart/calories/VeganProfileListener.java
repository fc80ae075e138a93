/*
 * On any click, passes food profile code 2 to UserInfoChooseData.returnFoodProfiles; the clicked
 * view is ignored.
 */
package com.telronor.smart.calories;

import android.view.View;

class VeganProfileListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    VeganProfileListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnFoodProfiles(2);
    }
}
