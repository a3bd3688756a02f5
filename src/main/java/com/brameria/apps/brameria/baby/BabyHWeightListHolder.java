/*
 * Caches one row's views plus the record id and ownership flag that the adapter's click handlers
 * read back from the row tag.
 */
package com.brameria.apps.brameria.baby;

import android.widget.ImageView;
import android.widget.TextView;

import com.brameria.apps.brameria.baby.daily.SolidsListInfo;

public class BabyHWeightListHolder {
    public long _id;
    public TextView date, height, weight, age, review;
    public ImageView arrow;
    public boolean is_self;
    public SolidsListInfo listInfo;
}
