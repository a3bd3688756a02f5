/*
 * Data for one grid entry: its list position, selection flag and decoded name.
 */
package com.brameria.apps.brameria.main;

public class BabyDataMilkListInfo {
	public int index;
	public boolean is_select;
	public String name;
}
