/*
 * One feel option: its array index, title and selection state.
 */
package com.brameria.apps.brameria.baby.daily;

public class MedicineDataFeelListInfo {
    public int index;
    public String title;
    public boolean is_select;
}
