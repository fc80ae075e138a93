/*
 * On a click, passes the goal calories EditText given at construction to
 * UserInfoChooseData.returnGoalCalories; the clicked view is ignored.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.EditText;

class GoalCaloriesSaveListener implements View.OnClickListener {
    private final EditText textField;
    final UserInfoChooseData userInfo;
    
    GoalCaloriesSaveListener(final UserInfoChooseData userInfo, final EditText textField) {
        this.userInfo = userInfo;
        this.textField = textField;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnGoalCalories(this.textField);
    }
}
