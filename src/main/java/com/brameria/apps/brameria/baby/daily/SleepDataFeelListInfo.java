/*
 * One feel choice: its index in CURRENT_BABY_DAILY_SLEEP_FEEL, its title, and whether it is
 * selected.
 */
package com.brameria.apps.brameria.baby.daily;

public class SleepDataFeelListInfo {
    public int index = 0;
    public String title;
    public boolean is_select = false;
}
