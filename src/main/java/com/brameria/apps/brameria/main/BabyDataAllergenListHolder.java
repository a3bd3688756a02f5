/*
 * Per-cell view cache the allergen adapter stores as each grid cell's tag.
 */
package com.brameria.apps.brameria.main;

import android.widget.TextView;

public class BabyDataAllergenListHolder {
    public TextView name;
    public boolean is_select;
}
