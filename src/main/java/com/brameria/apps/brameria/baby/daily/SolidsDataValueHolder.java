/*
 * Per-view cache of a food cell's name label, image and selection.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class SolidsDataValueHolder {
    public TextView name;
    public String image;
    public boolean is_select;
}
