/*
 * On any click, passes food profile code 1 to UserInfoChooseData; the usual and vegan listeners
 * pass 0 and 2.
 */
package com.telronor.smart.calories;

import android.view.View;

class LactoOvoProfileListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    LactoOvoProfileListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnFoodProfiles(1);
    }
}
