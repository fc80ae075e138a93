package com.telronor.smart.calories;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearFieldSecondClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearFieldSecondClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.servingNameField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService("input_method");
        imeManager.showSoftInput(this.food.servingNameField, 0);
    }
}
