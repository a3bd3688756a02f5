/*
 * One feel choice: its position in the title array, its title and its selection flag.
 */
package com.brameria.apps.brameria.baby.daily;

public class TemperatureDataFeelListInfo {
    public int index;
    public boolean is_select;
    public String title;
}
