package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class HeightInchEditorListener implements TextView.OnEditorActionListener {
    final UserInfoChooseData data;
    private final EditText feet;
    private final EditText inches;

    HeightInchEditorListener(UserInfoChooseData chooseData, EditText feetField, EditText inchesField) {
        this.data = chooseData;
        this.feet = feetField;
        this.inches = inchesField;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (this.feet.getText().toString().length() != 0) {
                this.data.returnHeight(this.feet, this.inches);
                flag = true;
            } else {
                this.feet.requestFocus();
                flag = true;
            }
        }
        return flag;
    }
}
