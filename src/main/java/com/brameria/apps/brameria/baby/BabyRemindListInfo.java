package com.brameria.apps.brameria.baby;

/**
 * Class BabyRemindListInfo
 * This is a listview information.
 *
 */
public class BabyRemindListInfo {

    /**
     * One reminder row as read from the remind table; value and remark are still encoded, privacy
     * holds the decoded relation titles joined by "/".
     */
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public long times;
    public String value;
    public String remark;
    public String privacy;
    public boolean is_self;

}
