/*
 * One reminder value row: decoded name, image string and selection flag.
 */
package com.brameria.apps.brameria.baby.remind;

public class RemindDataValueListInfo {
    public String name;
    public String image;
    public boolean is_select;
}
