/*
 * On click, clears the meal name field of the UserDefinedFood and requests the soft keyboard for
 * it, ignoring which view fired the click.
 */
package com.telronor.smart.calories;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearMealNameClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearMealNameClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.mealNameField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag value of 0 makes this a plain request, neither implicit nor forced.
        imeManager.showSoftInput(this.food.mealNameField, 0);
    }
}
