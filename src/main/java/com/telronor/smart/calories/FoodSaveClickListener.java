/*
 * Saves the user-defined food through UserDefinedFood.saveFood when the view is tapped.
 */
package com.telronor.smart.calories;

import android.view.View;

class FoodSaveClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    FoodSaveClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View view) {
        this.food.saveFood();
    }
}
