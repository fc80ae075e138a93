package com.telronor.smart.calories;

import android.view.View;
import android.widget.RadioButton;

/**
 * Same effect as MaleClickListener: reports its bound button to returnSex whichever view fired.
 */
class FemaleClickListener implements View.OnClickListener {
    private final RadioButton sex;
    final UserInfoChooseData userInfo;
    
    FemaleClickListener(final UserInfoChooseData userInfo, final RadioButton sex) {
        this.userInfo = userInfo;
        this.sex = sex;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnSex(this.sex);
    }
}
