/*
 * On click, empties the calories field of the UserDefinedFood and asks the input method to show
 * the soft keyboard on that field, whatever view was clicked.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearCaloriesClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearCaloriesClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.caloriesField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag value of 0 makes this a plain request, neither implicit nor forced.
        imeManager.showSoftInput(this.food.caloriesField, 0);
    }
}
