package com.android.example;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.telronor.smart.calories.R;

/**
 * Increment or decrement button that ends the picker's repeated stepping when it is released.
 */
public class NumberPickerButton extends ImageButton {

    public NumberPickerButton(Context context) {
        super(context);
    }

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before any release event reaches this button; with no picker, cancelStep
     * throws NullPointerException.
     */
    public void setPicker(NumberPicker picker){
        this.picker = picker;
    }

    /**
     * Ends the picker's running increment or decrement, chosen by this button's id. Any other id
     * does nothing.
     */
    private void cancelStep(){
        if(R.id.increment == getId())
            picker.cancelIncrement() ;
        else if(R.id.decrement == getId())
            picker.cancelDecrement();
    }

    private void handleRelease(MotionEvent event){
        // CANCEL counts as a release too, so a gesture that ends without UP still stops the step.
        if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
            cancelStep();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the centre or Enter key stops the step as well. The key event still goes on to
        // the superclass.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
            cancelStep();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Capture the event when the user lifts his finger
        handleRelease(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Capture the event when the user lifts his thumb on the trackball
        handleRelease(event);
        return super.onTrackballEvent(event);
    }

    private NumberPicker picker;
}
