/*
 * One feel-choice row: its index, label and selection flag.
 */
package com.brameria.apps.brameria.baby.daily;

public class PooDataStatusListInfo
{
    public int index;
    public String title;    //標題
    public boolean is_select; //是否被選
}
