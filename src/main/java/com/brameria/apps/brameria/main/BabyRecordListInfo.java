/*
 * Values of one baby row as read from the baby table for display.
 */
package com.brameria.apps.brameria.main;

public class BabyRecordListInfo {
    public String _id;
    public String name;
    public int sex;
    public String birthday;
    public int blood;
    public String allergen;
    public String milk;
    public String diaper;
    public String photo;
    public String bg;
}
