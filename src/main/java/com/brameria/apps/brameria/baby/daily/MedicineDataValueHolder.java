/*
 * Per-cell cache of a medicine cell's name view, URL and index.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class MedicineDataValueHolder {
    public String url;
    public int index;
    public boolean is_select;
    public TextView name;
}
