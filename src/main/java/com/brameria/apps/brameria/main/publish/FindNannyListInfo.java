/*
 * Row values that FindNannyListAdapter copies from each query row and cached nanny, then reads in
 * getView.
 */
package com.brameria.apps.brameria.main.publish;

public class FindNannyListInfo {
    public long _id;
    public String img;
    public String name;
    public int sex;
    public int age;
    public int exp_year;
    public String state;
    public int city;
    public int town;
}
