/*
 * On a click, reports its bound radio button to UserInfoChooseData.returnUnits whichever view
 * fired, so one instance can serve any view.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.RadioButton;

class ImperialClickListener implements View.OnClickListener {
    private final RadioButton select;
    final UserInfoChooseData userInfo;
    
    ImperialClickListener(final UserInfoChooseData userInfo, final RadioButton select) {
        this.userInfo = userInfo;
        this.select = select;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnUnits(this.select);
    }
}
