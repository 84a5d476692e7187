/*
 * Stand-in for the NumberPicker widget of the com.michaelnovakjr.numberpicker library, which no
 * package registry serves. It keeps the members this app calls and hands the work on to the
 * platform's android.widget.NumberPicker.
 */
package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the range of values that can be picked, both ends included. */
    public void setRange(int start, int end) {
        setMaxValue(end);
        setMinValue(start);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    public int getCurrent() {
        return getValue();
    }
}
