/*
 * One temperature record read from a query row; is_self marks the current user's own entries.
 */
package com.brameria.apps.brameria.baby.daily;

public class TemperatureListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public float value;
    public int feel;
    public String remark;
    public long updated;
    public boolean is_self;
}
