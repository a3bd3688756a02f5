/*
 * One growth entry copied from the local table; content holds URL-encoded Base64 text.
 */
package com.brameria.apps.brameria.baby;

public class BabyGrowthListInfo {
	public long _id;
	public boolean is_self;
	
	public String baby_id;
	public int user_type;
	public String user_id;
	public long times;
	public boolean is_organizer;
	public String content;
	public String picture;
	public long updated;
}
