/*
 * When the keyboard's Done action fires, sends the bound goal weight field to returnGoalWeight and
 * consumes the action. Any other action returns false, so the default keyboard handling still
 * runs.
 */
package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class GoalWeightEditorListener implements TextView.OnEditorActionListener {
    final UserInfoChooseData data;
    private final EditText editField;

    GoalWeightEditorListener(UserInfoChooseData chooseData, EditText field) {
        this.data = chooseData;
        this.editField = field;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The field bound at construction is sent, not v.
            this.data.returnGoalWeight(this.editField);
            flag = true;
        }
        return flag;
    }
}
