/*
 * Click handler that submits the EditText given at construction to
 * UserInfoChooseData.returnWeight, as WeightEditorListener does for the keyboard's Done action.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.EditText;

class WeightSaveListener implements View.OnClickListener {
    final UserInfoChooseData data;
    private final EditText editField;

    WeightSaveListener(UserInfoChooseData chooseData, EditText field) {
        this.data = chooseData;
        this.editField = field;
    }

    public void onClick(View v) {
        this.data.returnWeight(this.editField);
    }
}
