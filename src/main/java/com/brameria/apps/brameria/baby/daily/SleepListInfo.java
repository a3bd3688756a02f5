/*
 * A plain record for one sleep entry, filled column by column from a query row by the list
 * adapter.
 */
package com.brameria.apps.brameria.baby.daily;

public class SleepListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public long value;
    public int feel;
    public String remark;
    public long updated;
    public boolean is_self;
}
