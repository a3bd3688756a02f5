/*
 * View holder for a value cell: its title view plus copied item fields.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class ActivityDataValueHolder {

    public TextView name;

    public String image;
    public boolean is_select;

    public String url;

}
