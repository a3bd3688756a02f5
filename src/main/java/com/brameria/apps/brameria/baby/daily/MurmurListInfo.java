/*
 * One murmur entry as read from the table or built as a placeholder, with is_self and is_edit
 * flags added for display.
 */
package com.brameria.apps.brameria.baby.daily;

public class MurmurListInfo {
	public long _id;
	public String baby_id;
	public int user_type;
	public String user_id;
	public String content;
	public String record_date;
	public long updated;
	public boolean is_edit;
	public boolean is_self;

	public MurmurListInfo() {
		
	}

	/**
	 * Copies every field one by one; the String fields refer to the same objects as the source.
	 */
	public MurmurListInfo(MurmurListInfo mi) {
		this._id = mi._id;
		this.baby_id = mi.baby_id;
		this.user_type = mi.user_type;
		this.user_id = mi.user_id;
		this.content = mi.content;
		this.record_date = mi.record_date;
		this.updated = mi.updated;
		this.is_edit = mi.is_edit;
		this.is_self = mi.is_self;
	}
}
