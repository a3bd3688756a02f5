/*
 * Caches a privacy grid cell's title view and the id and flag last bound to it.
 */
package com.brameria.apps.brameria.baby.remind;

import android.widget.TextView;

    public class RemindDataPrivacyHolder {
        public String   _id;
        public TextView name;
        public boolean  is_select;
    }
