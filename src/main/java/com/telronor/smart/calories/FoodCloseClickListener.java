/*
 * Closes the user-defined food screen when tapped, without calling saveFood first.
 */
package com.telronor.smart.calories;

import android.view.View;

class FoodCloseClickListener implements View.OnClickListener {
    final UserDefinedFood food;

    FoodCloseClickListener(UserDefinedFood userDefinedFood) {
        this.food = userDefinedFood;
    }

    public void onClick(View view) {
        this.food.finish();
    }
}
