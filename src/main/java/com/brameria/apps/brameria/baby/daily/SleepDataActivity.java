/*
 * In onCreate, when editing, the pickers, feel and remark are filled from the stored row; the
 * complete button then turns the pickers into a start time and a duration and hands a map to an
 * insert or update task. The task's outcome comes back as a broadcast to the receiver, which is
 * registered between onResume and onPause. On failure it shows a toast; on success it sets
 * UPDATE_FLAG_BABY_LIFE, clears the stored feel and finishes. The chosen feel passes between this
 * form and SleepDataFeelAdapter through the preference "pref_baby_daily_sleep_feel", which the
 * adapter reads on each refresh.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.SleepInsertTask;
import com.brameria.apps.brameria.task.SleepUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Form for adding a sleep record or editing one ("_id" extra other than -1). The value is the
 * duration in milliseconds from the start picker to the end picker; an end before the start is
 * taken as the next day.
 */
public class SleepDataActivity extends AppCompatActivity {
    private final String TAG = SleepDataActivity.class.getSimpleName();

    private SharedPreferences pref;
    private CustomTimePicker timePicker, timePickerEnd;
    private EditText txtRemark;
    private SleepDataFeelAdapter mSleepDataFeelAdapter;
    /**
     * -1 marks a new record; any other value is the row being edited, taken from the "_id" extra.
     */
    private long id = -1l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_sleep_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_sleep);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);
        timePickerEnd = (CustomTimePicker) findViewById(R.id.timePickerEnd);
        mSleepDataFeelAdapter = new SleepDataFeelAdapter(this);
        ((FullHeightGridView) findViewById(R.id.feel)).setAdapter(mSleepDataFeelAdapter);
        txtRemark = (EditText) findViewById(R.id.remark);

        id = getIntent().getLongExtra("_id", -1l);
        if (id != -1l) {
            Cursor c = null;
            try {
                // The selection is built from a long, so it holds only a number.
                c = getContentResolver().query(DBInfo.SleepTable.CONTENT_URI, DBInfo.SleepTable.PROJECTION, "_id=" + id, null, null);
                if (c != null && c.moveToNext()) {
                    // Columns: 4 start time, 5 duration in ms, 6 feel index, 7 remark.
                    setTime(timePicker, c.getLong(4));
                    // setTime keeps only the hour and minute, so a sleep that runs past midnight
                    // shows its next-day clock time on the end picker.
                    setTime(timePickerEnd, c.getLong(4) + c.getLong(5));
                    // The stored index picks a title, which is written to the preference so the
                    // adapter can mark it; an index outside the array throws into the outer catch,
                    // and the remark is then left unset.
                    pref.edit().putString("pref_baby_daily_sleep_feel", Constants.CURRENT_BABY_DAILY_SLEEP_FEEL[c.getInt(6)]).apply();
                    // The adapter's constructor read the preference before it was written here, so
                    // it must query again to show this record's feel.
                    mSleepDataFeelAdapter.refresh();
                    try {
                        // Undoes the encoding used on save (URL-decode, then Base64); a null or
                        // malformed remark leaves the field empty.
                        txtRemark.setText(new String(Base64.decode(URLDecoder.decode(c.getString(7), "utf-8"), Base64.NO_WRAP)));
                    } catch (Exception e) {
                        txtRemark.setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
            }
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both times are clock times on the day given by CURRENT_NOW_START, so their
                // difference is the duration.
                long start = getTime(timePicker);
                long value = getTime(timePickerEnd) - start;
                // An end earlier than the start wraps by one day (86,400,000 ms); for example,
                // 22:00 to 06:00 gives -28,800,000 + 86,400,000 = 57,600,000 ms, or 16 hours.
                if (value < 0) value += 86400000l;
                // Equal times give zero, which is rejected with a shake and a toast; nothing is
                // sent.
                if (value == 0) {
                    timePickerEnd.startAnimation(AnimationUtils.loadAnimation(SleepDataActivity.this, R.anim.shake));
                    Toast.makeText(SleepDataActivity.this, R.string.toast_baby_daily_sleep_data_error_value, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Falls back to index 0 if no item is selected yet, such as before the
                    // adapter's first query completes.
                    int feel = 0;
                    for (SleepDataFeelListInfo li : mSleepDataFeelAdapter.list) {
                        if (li.is_select) {
                            feel = li.index;
                            break;
                        }
                    }
                    HashMap<String, String> data = new HashMap<>();
                    data.put("baby", Constants.CURRENT_BABY._id);
                    data.put("times", "" + start);
                    data.put("value", "" + value);
                    data.put("feel", "" + feel);
                    data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                    // An edit sends the row id to the update task; a new record instead carries
                    // the user type and user id to the insert task.
                    if (id != -1l) {
                        data.put("_id", "" + id);
                        new SleepUpdateTask(SleepDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                        data.put("user_id", Constants.CURRENT_USER_ID);
                        new SleepInsertTask(SleepDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the hour and minute reach the picker; the date part of millis is dropped. API 23 and
     * later use setHour and setMinute; older versions use the current-hour setters.
     */
    private void setTime(CustomTimePicker picker, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        if (Build.VERSION.SDK_INT >= 23) {
            picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    /**
     * The picker's hour and minute on the day being shown (CURRENT_NOW_START).
     */
    private long getTime(CustomTimePicker picker) {
        int hour = Build.VERSION.SDK_INT >= 23 ? picker.getHour() : picker.getCurrentHour();
        int min = Build.VERSION.SDK_INT >= 23 ? picker.getMinute() : picker.getCurrentMinute();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(Constants.CURRENT_NOW_START);
        // This five-argument set does not touch seconds or milliseconds, so both pickers share
        // them from CURRENT_NOW_START and their difference is a whole number of minutes.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, min);
        return calendar.getTimeInMillis();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyDailySleepInsertFail")) {
                Toast.makeText(SleepDataActivity.this, R.string.toast_baby_daily_sleep_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailySleepUpdateFail")) {
                Toast.makeText(SleepDataActivity.this, R.string.toast_baby_daily_sleep_update_fail, Toast.LENGTH_SHORT).show();
            } else {
                // Any action other than the two failures counts as success, for both insert and
                // update.
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                // Clearing the stored feel means the next form opens with no stored match, so the
                // adapter selects item 0.
                pref.edit().putString("pref_baby_daily_sleep_feel", "").apply();
                finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyDailySleepInsertFail");
        filter.addAction("BroadcastBabyDailySleepInsertSuccess");
        filter.addAction("BroadcastBabyDailySleepUpdateFail");
        filter.addAction("BroadcastBabyDailySleepUpdateSuccess");
        registerReceiver(receiver, filter);
        // With no logged-in user the form closes as soon as it resumes; the receiver just
        // registered is removed again in onPause.
        if (Constants.CURRENT_USER_ID.equals("")) finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
