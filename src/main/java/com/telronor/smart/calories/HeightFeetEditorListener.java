/*
 * Handles the Done key on a height field. In metric mode it submits both height fields to
 * UserInfoChooseData; in imperial mode it only moves focus to the inches field.
 */
package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class HeightFeetEditorListener implements TextView.OnEditorActionListener {
    private final EditText inches;
    private final EditText feet;
    final UserInfoChooseData userInfo;
    
    /**
     * Takes inches before feet, the reverse of HeightSaveListener's constructor.
     */
    HeightFeetEditorListener(final UserInfoChooseData userInfo, final EditText inches, final EditText feet) {
        this.userInfo = userInfo;
        this.inches = inches;
        this.feet = feet;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean onEditorAction = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Imperial height has a second field to fill in before submitting
            if (!this.userInfo.metric) {
                this.inches.requestFocus();
            }
            else {
                // Arguments go in feet, inches order, the same order HeightSaveListener uses.
                this.userInfo.returnHeight(this.feet, this.inches);
            }
            // The Done action is consumed in both branches; any other action returns false and
            // keeps its default handling.
            onEditorAction = true;
        }
        return onEditorAction;
    }
}
