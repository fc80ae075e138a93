/*
 * Limits the grains SeekBar to what the veggies, fruits, dairy and proteins bars leave of 100,
 * then shows the total and this bar's percent. It writes the sliderTotal and percentLeft fields
 * shared on UserDefinedFood.
 */
package com.telronor.smart.calories;

import android.widget.SeekBar;
import android.widget.TextView;

class GrainsSliderListener implements SeekBar.OnSeekBarChangeListener {
    final UserDefinedFood food;
    private final TextView percentView;
    private final TextView totalView;

    GrainsSliderListener(UserDefinedFood userDefinedFood, TextView total, TextView percent) {
        this.food = userDefinedFood;
        this.totalView = total;
        this.percentView = percent;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the sum of all nutrient sliders from exceeding 100%
        this.food.sliderTotal = (this.food.veggiesBar.getProgress() + this.food.fruitsBar.getProgress()) + this.food.dairyBar.getProgress();
        this.food.sliderTotal += this.food.proteinsBar.getProgress();
        // For example, with the other bars at 40 and progress 45, percentLeft is 15.
        this.food.percentLeft = (100 - this.food.sliderTotal) - progress;
        this.totalView.setTextColor(-16777216);
        if (this.food.percentLeft < 0) {
            // With the others at 90 and progress 20, percentLeft is -10, so progress becomes 10
            // and the bar is set back to 10.
            progress += this.food.percentLeft;
            seekBar.setProgress(progress);
            // -65536 is opaque red in ARGB; -16777216, used otherwise, is opaque black.
            this.totalView.setTextColor(-65536);
        } else {
            // Only a value that fits is added in, giving 85 in the 40 + 45 example.
            this.food.sliderTotal += progress;
            this.totalView.setTextColor(-16777216);
        }
        this.totalView.setText("Total:\n" + this.food.sliderTotal + "%");
        this.percentView.setText(String.valueOf(progress) + " %");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
