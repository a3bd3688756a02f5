/*
 * Caches one row's views and the row id its click opens.
 */
package com.brameria.apps.brameria.main.publish;

import android.widget.ImageView;
import android.widget.TextView;

public class FindParentsListHolder {

	public ImageView img;
	public TextView name, location, period, start;
	public long _id;
}
