/*
 * Holds one grid row's TextView plus the position and selection flag it shows.
 */
package com.brameria.apps.brameria.main;

import android.widget.TextView;

public class BabyDataDiaperListHolder {
	public int index;//列表序号，从0开始。
	public boolean is_select;
    public TextView name;
}
