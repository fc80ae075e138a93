package com.android.example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telronor.smart.calories.R;

/**
 * Picks a whole number from start to end, shown through displayedValues when given. The increment
 * and decrement buttons step by one and stop at the ends of the range; a long press repeats the
 * step every speed milliseconds until the NumberPickerButton is released. Typed text is taken on
 * focus loss or Done when it is one of the displayed values or a number in range.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    /** Called for every change made through the buttons or the text, not for setCurrent. */
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical (+ above the value, - below) unless the layout sets android:orientation.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null)
            setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        incrementButton = (NumberPickerButton) findViewById(R.id.increment);
        incrementButton.setOnClickListener(this);
        incrementButton.setOnLongClickListener(this);
        incrementButton.setPicker(this);
        decrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        decrementButton.setOnClickListener(this);
        decrementButton.setOnLongClickListener(this);
        decrementButton.setPicker(this);

        text = (EditText) findViewById(R.id.timepicker_input);
        text.setOnFocusChangeListener(this);
        text.setOnEditorActionListener(this);
        updateView();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Values run from start to end; displayedValues[i] labels start + i. With null, or too few
     * labels, the number itself is shown. The current value goes back to start.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        this.start = start;
        this.end = end;
        this.displayedValues = displayedValues;
        current = start;
        updateView();
    }

    /** Delay in milliseconds between the repeated steps of a long press. */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /** Sets the value without calling the listener. Values outside the range are clamped. */
    public void setCurrent(int current) {
        this.current = clamp(current);
        updateView();
    }

    public int getCurrent() {
        return current;
    }

    /** Ends the repeated increment of a long press (NumberPickerButton calls it on release). */
    public void cancelIncrement() {
        incrementing = false;
    }

    /** Ends the repeated decrement of a long press (NumberPickerButton calls it on release). */
    public void cancelDecrement() {
        decrementing = false;
    }

    public void onClick(View v) {
        commitText();
        if (v.getId() == R.id.increment)
            changeCurrent(current + 1);
        else if (v.getId() == R.id.decrement)
            changeCurrent(current - 1);
    }

    public boolean onLongClick(View v) {
        commitText();
        text.clearFocus();
        incrementing = v.getId() == R.id.increment;
        decrementing = v.getId() == R.id.decrement;
        handler.removeCallbacks(repeater);
        handler.post(repeater);
        return true;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            commitText();
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        commitText();
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        incrementing = false;
        decrementing = false;
        handler.removeCallbacks(repeater);
    }

    private int clamp(int value) {
        return value < start ? start : (value > end ? end : value);
    }

    /** Moves to value (clamped) and tells the listener when it differs from the current one. */
    private void changeCurrent(int value) {
        int oldVal = current;
        current = clamp(value);
        updateView();
        if (current != oldVal && listener != null)
            listener.onChanged(this, oldVal, current);
    }

    private String label(int value) {
        int i = value - start;
        if (displayedValues != null && i >= 0 && i < displayedValues.length)
            return displayedValues[i];
        return String.valueOf(value);
    }

    private void updateView() {
        text.setText(label(current));
        text.setSelection(text.getText().length());
    }

    /** Takes the typed text when it names a value in range; anything else shows the current value again. */
    private void commitText() {
        String typed = text.getText().toString().trim();
        if (typed.equals(label(current)))
            return;
        for (int value = start; value <= end; value++) {
            if (typed.equalsIgnoreCase(label(value))) {
                changeCurrent(value);
                return;
            }
        }
        try {
            int value = Integer.parseInt(typed);
            if (value >= start && value <= end) {
                changeCurrent(value);
                return;
            }
        } catch (NumberFormatException e) {
            // not a number: fall through and show the current value again
        }
        updateView();
    }

    private final Runnable repeater = new Runnable() {
        public void run() {
            if (incrementing)
                changeCurrent(current + 1);
            else if (decrementing)
                changeCurrent(current - 1);
            else
                return;
            handler.postDelayed(this, speed);
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NumberPickerButton incrementButton;
    private final NumberPickerButton decrementButton;
    private final EditText text;
    private String[] displayedValues;
    private int start;
    private int end;
    private int current;
    private long speed = 300;
    private boolean incrementing;
    private boolean decrementing;
    private OnChangedListener listener;
}
