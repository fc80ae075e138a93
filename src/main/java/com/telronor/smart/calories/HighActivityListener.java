/*
 * Sends returnActivity the highest of the codes 0, 1 and 2 used by LowActivityListener,
 * MidActivityListener and this class.
 */
package com.telronor.smart.calories;

import android.view.View;

/**
 * Click handler that passes activity option 2 to returnActivity.
 */
class HighActivityListener implements View.OnClickListener {
    final UserInfoChooseData userInfo;
    
    HighActivityListener(final UserInfoChooseData userInfo) {
        this.userInfo = userInfo;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnActivity(2);
    }
}
