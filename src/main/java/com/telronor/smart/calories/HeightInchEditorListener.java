/*
 * Handles Done on a height field. If the first field holds text, both fields go to returnHeight;
 * if it is empty, focus goes back to it. Done is consumed in both cases.
 */
package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class HeightInchEditorListener implements TextView.OnEditorActionListener {
    final UserInfoChooseData data;
    private final EditText firstField;
    private final EditText secondField;

    HeightInchEditorListener(UserInfoChooseData chooseData, EditText first, EditText second) {
        this.data = chooseData;
        this.firstField = first;
        this.secondField = second;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (this.firstField.getText().toString().length() != 0) {
                // The first field takes the position that HeightSaveListener fills with feet.
                this.data.returnHeight(this.firstField, this.secondField);
                flag = true;
            } else {
                // For example, with the first field empty and the second field "7", nothing is
                // submitted and the cursor returns to the first field.
                this.firstField.requestFocus();
                flag = true;
            }
        }
        return flag;
    }
}
