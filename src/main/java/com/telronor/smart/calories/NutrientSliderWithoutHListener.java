package com.telronor.smart.calories;

import android.widget.SeekBar;
import android.widget.TextView;

class NutrientSliderWithoutHListener implements SeekBar.OnSeekBarChangeListener {
    final UserDefinedFood food;
    private final TextView percentView;
    private final TextView totalView;

    NutrientSliderWithoutHListener(UserDefinedFood userDefinedFood, TextView total, TextView percent) {
        this.food = userDefinedFood;
        this.totalView = total;
        this.percentView = percent;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the sum of all nutrient sliders from exceeding 100%
        this.food.mealIndex = (this.food.grainsBar.getProgress() + this.food.fruitsBar.getProgress()) + this.food.dairyBar.getProgress();
        this.food.mealIndex += this.food.proteinsBar.getProgress();
        this.food.portionIndex = (100 - this.food.mealIndex) - progress;
        this.totalView.setTextColor(-16777216);
        if (this.food.portionIndex < 0) {
            progress += this.food.portionIndex;
            seekBar.setProgress(progress);
            this.totalView.setTextColor(-65536);
        } else {
            this.food.mealIndex += progress;
            this.totalView.setTextColor(-16777216);
        }
        this.totalView.setText("Total:\n" + this.food.mealIndex + "%");
        this.percentView.setText(String.valueOf(progress) + " %");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
