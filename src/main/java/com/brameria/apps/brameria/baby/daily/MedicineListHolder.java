/*
 * Caches one medicine row's views, plus the record id and ownership flag read by the adapter's
 * click handlers.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class MedicineListHolder {
    public long _id;
    public TextView times;
    public TextView value;
    public TextView feel;
    public TextView remark;
    public ImageView arrow;
    public MedicineListInfo listInfo;
    public boolean is_self;
}
