/*
 * Sends returnActivity the middle code among 0, 1 and 2, between LowActivityListener and
 * HighActivityListener.
 */
package com.telronor.smart.calories;

import android.view.View;

/**
 * Click handler that passes activity option 1 to returnActivity.
 */
class MidActivityListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    MidActivityListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnActivity(1);
    }
}
