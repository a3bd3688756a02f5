/*
 * One vaccine schedule item; _id stays -1 while no record exists.
 */
package com.brameria.apps.brameria.baby;

public class BabyVaccineListInfo {
    public long _id = -1;
    public String name, desc, rule;
    public long times, flag;
    public int is_on, status_type;
}
