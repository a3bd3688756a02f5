/*
 * One medicine record read from a cursor row; is_self marks entries made by the current user.
 */
package com.brameria.apps.brameria.baby.daily;

public class MedicineListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public String value;
    public int feel;
    public String remark;
    public long updated;
    public boolean is_self;
}
