/*
 * Click handler for a units choice. It passes the RadioButton given at construction, not the
 * clicked view, to UserInfoChooseData.returnUnits.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.RadioButton;

class UnitsClickListener implements View.OnClickListener {
    private final RadioButton button;
    final UserInfoChooseData data;

    UnitsClickListener(UserInfoChooseData chooseData, RadioButton radioButton) {
        this.data = chooseData;
        this.button = radioButton;
    }

    public void onClick(View v) {
        this.data.returnUnits(this.button);
    }
}
