package com.telronor.smart.calories;

import android.view.View;

/**
 * Click handler that passes food profile choice 1 to returnFoodProfiles.
 */
class ChoiceOneClickListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    ChoiceOneClickListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnFoodProfiles(1);
    }
}
