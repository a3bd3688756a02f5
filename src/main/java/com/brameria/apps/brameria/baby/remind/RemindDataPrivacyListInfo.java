/*
 * One selectable family-member row: id, display name and whether it is chosen.
 */
package com.brameria.apps.brameria.baby.remind;

    public class RemindDataPrivacyListInfo {
        public String  _id;
        public String  name;
        public boolean is_select;
    }
