package com.brameria.apps.brameria.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date picker dialog opened on the day of millis. On set it broadcasts "BroadcastDatePickerSet" with the
 * day as "IntentDatePickerSet" (DateUtility.formatYearMonthDay text) and "IntentDatePickerSetMillis"
 * (midnight of that day). type is Constants.TYPE_DATE_PICKER_DEC or TYPE_DATE_PICKER_NORMAL; both pick
 * the same way.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * This no-argument constructor is needed for the system to recreate the fragment. Used
     * directly, there are no arguments and the dialog opens on today.
     */
    public DatePickerFragment() {
    }

    /**
     * The values go into arguments, not fields, so they survive the fragment being recreated.
     */
    public DatePickerFragment(int type, long millis) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("millis", millis);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = new GregorianCalendar();
        if (getArguments() != null) {
            c.setTimeInMillis(getArguments().getLong("millis", c.getTimeInMillis()));
        }
        // Calendar.MONTH is 0-based, as DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // This is midnight, local time, of the picked day; month stays 0-based, so (2024, 4, 2) is
        // 2024-05-02.
        long millis = new GregorianCalendar(year, month, day).getTimeInMillis();
        Intent intent = new Intent("BroadcastDatePickerSet");
        intent.putExtra("IntentDatePickerSet", DateUtility.formatYearMonthDay(millis));
        intent.putExtra("IntentDatePickerSetMillis", millis);
        getActivity().sendBroadcast(intent);
    }
}
