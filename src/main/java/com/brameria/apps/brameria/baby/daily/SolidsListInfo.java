/*
 * Holds one solids record read from the cursor, plus is_self marking rows by the signed-in user.
 */
package com.brameria.apps.brameria.baby.daily;

public class SolidsListInfo {
    public long _id;
    public String baby_id;
    public int user_type;
    public String user_id;
    public boolean is_self;
    public long times;
    public String value;
    public int feel;
    public String remark;
    public long updated;
}
