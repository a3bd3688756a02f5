/*
 * View-holder fields for one baby row, plus the baby id used on click.
 */
package com.brameria.apps.brameria.main;

import android.widget.ImageView;
import android.widget.TextView;

public class BabyRecordListHolder {
    public String _id;
    public ImageView img;
    public TextView name;
    public TextView age;
}
