package com.brameria.apps.brameria;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references cached for each training row, so getView avoids repeated findViewById lookups.
 */
public class NannyTrainingListHolder {
    public TextView year;
    public TextView hour;
    public ImageView img;

    public NannyTrainingListHolder() {
    }
}
