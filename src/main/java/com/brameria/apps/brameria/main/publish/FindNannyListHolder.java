/*
 * Row view cache for FindNannyListAdapter; it also holds the bound item's database _id for the
 * click handler.
 */
package com.brameria.apps.brameria.main.publish;

import android.widget.ImageView;
import android.widget.TextView;

public class FindNannyListHolder {
    public long _id;
    public ImageView img;
    public TextView name;
    public TextView sex;
    public TextView age;
    public TextView exp_year;
    public TextView location;
    public TextView state;
}
