/*
 * Per-view cache of a feel cell's label, selection flag and index.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class SolidsDataFeelHolder {
    public TextView title;
    public boolean is_select;
    public int index;
}
