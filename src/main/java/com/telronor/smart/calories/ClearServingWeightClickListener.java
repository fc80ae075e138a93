/*
 * On click, blanks the serving weight field of the UserDefinedFood and asks for the soft keyboard
 * on it; the clicked view itself is not used.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearServingWeightClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearServingWeightClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.servingWeightField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag value of 0 makes this a plain request, neither implicit nor forced.
        imeManager.showSoftInput(this.food.servingWeightField, 0);
    }
}
