/*
 * Plain per-row values copied from a cursor row and its parents record.
 */
package com.brameria.apps.brameria.main.publish;

public class FindParentsListInfo {

	public String img, name, period, start;
	public int city, town;
	public long _id;
}
