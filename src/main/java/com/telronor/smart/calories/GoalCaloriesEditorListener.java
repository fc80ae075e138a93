/*
 * Submits the goal calories field to UserInfoChooseData when the keyboard's Done action fires in
 * the text view it is attached to.
 */
package com.telronor.smart.calories;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class GoalCaloriesEditorListener implements TextView.OnEditorActionListener {
    private final EditText textField;
    final UserInfoChooseData userInfo;
    
    GoalCaloriesEditorListener(final UserInfoChooseData userInfo, final EditText textField) {
        this.userInfo = userInfo;
        this.textField = textField;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        boolean onEditorAction = false;
        // Only IME_ACTION_DONE is handled and consumed; other actions return false so the text
        // view applies its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.userInfo.returnGoalCalories(this.textField);
            onEditorAction = true;
        }
        return onEditorAction;
    }
}
