/*
 * View cache kept as each growth row's tag, with the bound entry's id and is_self.
 */
package com.brameria.apps.brameria.baby;

import android.widget.ImageView;
import android.widget.TextView;

public class BabyGrowthListHolder {

	public long _id;
	public boolean is_self;

	public TextView content;
	public ImageView share;
	public TextView date;
	public ImageView picture;
}
