/*
 * Handles the update tap by calling the same saveFood method the save listener uses.
 */
package com.telronor.smart.calories;

import android.view.View;

class FoodUpdateClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    FoodUpdateClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View view) {
        this.food.saveFood();
    }
}
