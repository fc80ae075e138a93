package com.telronor.smart.calories;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearFieldThirdClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    ClearFieldThirdClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View v) {
        this.food.servingWeightField.setText("");
        InputMethodManager imeManager = (InputMethodManager) this.food.getSystemService("input_method");
        imeManager.showSoftInput(this.food.servingWeightField, 0);
    }
}
