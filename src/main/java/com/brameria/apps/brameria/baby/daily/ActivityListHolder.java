/*
 * View holder for an activity row: its label and arrow views plus the record id and ownership flag
 * that the listeners read.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class ActivityListHolder {

    public long _id;
    public ActivityListInfo listInfo;
    public TextView times;
    public TextView value;
    public TextView feel;
    public ImageView arrow;
    public boolean is_self;

}
