/*
 * Data for one food grid item: decoded name, image and selection.
 */
package com.brameria.apps.brameria.baby.daily;

public class SolidsDataValueListInfo {
    public String name;
    public String image;
    public boolean is_select;
}
