/*
 * Row tag that keeps the bound row's _id with a recycled spinner view.
 */
package com.brameria.apps.brameria;

import android.widget.TextView;

public class NannySystemListHolder {
    public long _id;
    public TextView name;

    public NannySystemListHolder() {
    }
}
