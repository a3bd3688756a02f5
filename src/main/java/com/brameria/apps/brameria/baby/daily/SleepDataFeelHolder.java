/*
 * Per-cell state kept in the grid view's tag: feel index, selection flag and title view.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class SleepDataFeelHolder {
    public int index = 0;
    public boolean is_select = false;
    public TextView title;
}
