/*
 * One stored activity: its decoded name, image string and whether it is selected.
 */
package com.brameria.apps.brameria.baby.daily;

public class ActivityDataValueListInfo {

    public String name;

    public String image;
    public boolean is_select;

    public String url;

}
