/*
 * Caches a solids row's views plus the record id and ownership flag that the adapter's click
 * handlers read.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class SolidsListHolder {
    public long _id;
    public boolean is_self;
    public TextView times;
    public TextView value;
    public TextView feel;
    public TextView remark;
    public ImageView arrow;
    public SolidsListInfo listInfo;
}
