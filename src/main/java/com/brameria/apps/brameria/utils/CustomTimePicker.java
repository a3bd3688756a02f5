package com.brameria.apps.brameria.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TimePicker;

/**
 * TimePicker for the scrolling forms: while it is touched the parent ScrollView does not take the gesture.
 */
public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This acts only on ACTION_DOWN. The request reaches every ancestor, including the
        // ScrollView, and holds until the gesture ends, when the parent clears it again.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
