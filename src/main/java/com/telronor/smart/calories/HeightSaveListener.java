/*
 * Clicking submits the feet and inches fields given at construction to
 * UserInfoChooseData.returnHeight, in that order, whichever view was clicked.
 */
package com.telronor.smart.calories;

import android.view.View;
import android.widget.EditText;

class HeightSaveListener implements View.OnClickListener {
    private final EditText feet;
    private final EditText inches;
    final UserInfoChooseData userInfo;
    
    /**
     * Feet comes before inches here.
     */
    HeightSaveListener(final UserInfoChooseData userInfo, final EditText feet, final EditText inches) {
        this.userInfo = userInfo;
        this.feet = feet;
        this.inches = inches;
    }
    
    @Override
    public void onClick(final View view) {
        this.userInfo.returnHeight(this.feet, this.inches);
    }
}
