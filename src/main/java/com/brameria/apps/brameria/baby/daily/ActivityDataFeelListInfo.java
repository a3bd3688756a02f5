/*
 * One feel choice: its position and the drawable ids for both states.
 */
package com.brameria.apps.brameria.baby.daily;

public class ActivityDataFeelListInfo {

    public int index;
    public int iconSelected;
    public int iconNoSelect;
    public boolean is_select;


}
