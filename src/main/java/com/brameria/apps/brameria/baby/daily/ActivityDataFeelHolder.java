/*
 * View holder caching a grid cell's icon plus its item's index and selection.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;

public class ActivityDataFeelHolder {

    public int index;
    public ImageView icon;
    public boolean is_select;

}
