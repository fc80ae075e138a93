package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

class ChooseDataOtherFieldEditorListener implements TextView.OnEditorActionListener {
    final UserInfoChooseData data;
    private final EditText editField;

    ChooseDataOtherFieldEditorListener(UserInfoChooseData chooseData, EditText field) {
        this.data = chooseData;
        this.editField = field;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == 6) {
            this.data.returnGoalWeight(this.editField);
            flag = true;
        }
        return flag;
    }
}
