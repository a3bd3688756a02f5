/*
 * One activity record copied from a cursor row, plus whether the current user created it.
 */
package com.brameria.apps.brameria.baby.daily;

public class ActivityListInfo {

    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public String value;
    public int feel;
    public long updated;

    public boolean is_self;

}
