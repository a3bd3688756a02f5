/*
 * One medicine row: description URL, sort index, decoded name and selection.
 */
package com.brameria.apps.brameria.baby.daily;

public class MedicineDataValueListInfo {
    public String url;
    public int index;
    public String name;
    public boolean is_select;
}
