/*
 * On any click, passes the field bound at construction, not the clicked view, to returnGoalWeight
 * on the UserInfoChooseData.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.EditText;

class GoalWeightSaveListener implements View.OnClickListener {
    final UserInfoChooseData data;
    private final EditText editField;

    GoalWeightSaveListener(UserInfoChooseData chooseData, EditText field) {
        this.data = chooseData;
        this.editField = field;
    }

    public void onClick(View v) {
        this.data.returnGoalWeight(this.editField);
    }
}
