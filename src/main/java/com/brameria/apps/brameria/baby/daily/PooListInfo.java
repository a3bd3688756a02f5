/*
 * One poo record as copied from the cursor in PooListAdapter, plus whether the current user owns
 * it.
 */
package com.brameria.apps.brameria.baby.daily;

public class PooListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public int feel;
    public String remark;
    public long updated;
    public boolean is_self;
}
