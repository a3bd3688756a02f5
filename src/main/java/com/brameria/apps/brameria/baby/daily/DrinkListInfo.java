/*
 * Holds one drink record read from a cursor row, plus is_self, which is true when its user_id
 * equals the current user's id.
 */
package com.brameria.apps.brameria.baby.daily;

public class DrinkListInfo {

    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public int value;
    public int feel;
    public String remark;
    public long updated;

    public boolean is_self;
}
