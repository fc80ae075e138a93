package com.telronor.smart.calories;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearFieldFourthClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearFieldFourthClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.mealNameField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService("input_method");
        imeManager.showSoftInput(this.food.mealNameField, 0);
    }
}
