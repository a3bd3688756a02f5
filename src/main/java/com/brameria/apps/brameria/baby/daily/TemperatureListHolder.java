/*
 * Caches one temperature row's views, plus the record id and ownership flag that its click
 * handlers read.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class TemperatureListHolder {
    public long _id;
    public TemperatureListInfo listInfo;
    public TextView times;
    public TextView value;
    public TextView feel;
    public TextView remark;
    public ImageView arrow;
    public boolean is_self;
}
