/*
 * Caches a reminder grid cell's name view plus the image and flag last bound.
 */
package com.brameria.apps.brameria.baby.remind;

import android.widget.TextView;

public class RemindDataValueHolder {
    public String image;
    public boolean is_select;
    public TextView name;
}
