package com.telronor.smart.calories;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearFieldFirstClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearFieldFirstClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.caloriesField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService("input_method");
        imeManager.showSoftInput(this.food.caloriesField, 0);
    }
}
