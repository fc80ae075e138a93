/*
 * On a click, reports its bound radio button to UserInfoChooseData.returnSex whichever view fired;
 * FemaleClickListener does the same with its own button.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.RadioButton;

class MaleClickListener implements View.OnClickListener {
    private final RadioButton sex;
    final UserInfoChooseData userInfo;
    
    MaleClickListener(final UserInfoChooseData userInfo, final RadioButton sex) {
        this.userInfo = userInfo;
        this.sex = sex;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnSex(this.sex);
    }
}
