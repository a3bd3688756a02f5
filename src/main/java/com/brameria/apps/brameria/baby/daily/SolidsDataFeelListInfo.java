/*
 * Data for one feel choice: title, selected flag and array index.
 */
package com.brameria.apps.brameria.baby.daily;

public class SolidsDataFeelListInfo {
    public String title;
    public boolean is_select;
    public int index;
}
