/*
 * Sends returnActivity the lowest of the codes 0, 1 and 2 used by this class, MidActivityListener
 * and HighActivityListener.
 */
package com.telronor.smart.calories;

import android.view.View;

/**
 * Click handler that passes activity option 0 to returnActivity.
 */
class LowActivityListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    LowActivityListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnActivity(0);
    }
}
