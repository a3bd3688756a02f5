/*
 * Caches one sleep row's child views in the row's tag, together with the bound record's id and
 * ownership flag for the click handlers.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class SleepListHolder {
    public long _id;
    public TextView times;
    public TextView total;
    public TextView value;
    public TextView feel;
    public TextView remark;
    public ImageView arrow;
    public boolean is_self;
    public SleepListInfo listInfo;
}
