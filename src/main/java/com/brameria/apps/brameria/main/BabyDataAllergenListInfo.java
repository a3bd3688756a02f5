/*
 * One allergen choice in the adapter: its decoded name and whether it is selected.
 */
package com.brameria.apps.brameria.main;

public class BabyDataAllergenListInfo {
    // 过敏源选项
    public String name;
    public boolean is_select;
}
