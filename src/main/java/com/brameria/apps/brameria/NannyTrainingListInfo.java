/*
 * Plain data holder with two public string fields, both starting null, that callers set and read
 * directly.
 */
package com.brameria.apps.brameria;

public class NannyTrainingListInfo {
	/** 属性：年 */
	public String year; 
	/** 属性：课时 */
	public String hour;
}
