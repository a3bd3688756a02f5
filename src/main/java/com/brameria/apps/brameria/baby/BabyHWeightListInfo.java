/*
 * One height and weight row as read from the cursor; is_self marks rows entered by the current
 * user.
 */
package com.brameria.apps.brameria.baby;

public class BabyHWeightListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public float height, weight;
    public String record_date;
    public long updated;
    public boolean is_self;
}
