/*
 * Per-cell view holder kept in a grid cell's tag, holding that cell's feel index.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class TemperatureDataFeelHolder {
    public int index;
    public boolean is_select;
    public TextView title;
}
