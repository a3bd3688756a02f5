/*
 * Per-cell cache of a feel cell's title view and row index.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class MedicineDataFeelHolder {
    public int index;
    public boolean is_select;
    public TextView title;
}
