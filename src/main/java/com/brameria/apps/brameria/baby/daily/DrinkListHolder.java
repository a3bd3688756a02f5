/*
 * Caches one drink row's views and the bound record's id and owner flag; it is stored as the row
 * view's tag so listeners can read them.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.ImageView;
import android.widget.TextView;

public class DrinkListHolder {

	public long _id;
	public boolean is_self;
	public DrinkListInfo listInfo;

	public TextView times;
	public TextView value;
	public TextView feel;
	public TextView remark;
	public ImageView arrow;
}
