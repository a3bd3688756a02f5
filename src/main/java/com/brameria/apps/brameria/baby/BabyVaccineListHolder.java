/*
 * Caches one row's views and its bound BabyVaccineListInfo, so click listeners act on the item
 * shown.
 */
package com.brameria.apps.brameria.baby;

import android.widget.ImageView;
import android.widget.TextView;

public class BabyVaccineListHolder {
    public long _id = -1;

    public ImageView status;
    public TextView name, desc;
    public ImageView switcher;

    public long times, flag;
    public int is_on, status_type;

    public BabyVaccineListInfo listInfo;

}
