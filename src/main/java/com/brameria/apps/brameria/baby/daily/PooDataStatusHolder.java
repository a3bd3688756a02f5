/*
 * View holder caching one grid cell's title, index and selection.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.TextView;

public class PooDataStatusHolder
{
    public int index;
    public TextView title;    //標題
    public boolean is_select; //是否被選
}
