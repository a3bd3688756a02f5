/*
 * Holds one row's views together with the entry's id and a copy of its data, and is attached as a
 * tag to the row and to its buttons.
 */
package com.brameria.apps.brameria.baby.daily;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MurmurListHolder {
	/**
	 * -1 until the entry is stored; the insert-success broadcast replaces it with the new id.
	 */
	public long _id;
	public MurmurListInfo listInfo;
	public boolean is_self;
	public boolean is_edit;

	public ImageView img, edit, edit_cancel, edit_save;
	public TextView name;
	public EditText content;
	public LinearLayout layEdit;
}
