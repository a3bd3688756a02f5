/*
 * Per-row view cache for PooListAdapter, stored as the row's tag, together with the id and
 * ownership of the row currently bound.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class PooListHolder {
    public long _id;
    public boolean is_self;
    public PooListInfo listInfo;

    public TextView times;
    public TextView feel;
    public TextView remark;
    public ImageView arrow;
}
