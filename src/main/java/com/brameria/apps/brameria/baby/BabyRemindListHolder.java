package com.brameria.apps.brameria.baby;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Class BabyRemindListHolder
 * This is a list item view holder.
 *
 */
public class BabyRemindListHolder {

    /**
     * Database id and author flag of the bound row, read back by the row click listeners.
     */
    public long _id;
    public boolean is_self;
    public TextView times;
    public TextView value;
    public TextView remark;
    public TextView privacy;
    public ImageView arrow;

}
