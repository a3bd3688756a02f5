/*
 * Shows a form for one temperature reading (time of day, a "feel" choice from a grid, a numeric
 * value and a remark), blank for a new entry or pre-filled from the temperature content provider
 * when an "_id" extra is passed. On completion it builds a string map, putting the picked hour and
 * minute on the date of Constants.CURRENT_NOW_START, and hands the map to an insert or update task
 * on the thread pool. The activity does not close on submit; it waits for the success or fail
 * broadcasts it registers in onResume and unregisters in onPause. The selected feel is shared with
 * TemperatureDataFeelAdapter through the default SharedPreferences key
 * "pref_baby_daily_temperature_feel", which is written when an entry is loaded and cleared after a
 * successful save.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.TemperatureInsertTask;
import com.brameria.apps.brameria.task.TemperatureUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.FullHeightGridView;
import com.brameria.apps.brameria.utils.WebViewDialogFragment;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TemperatureDataActivity extends AppCompatActivity {

    private final String TAG = "TemperatureDataActivity";

    private Toolbar toolbar;

    private SharedPreferences pref;

    private CustomTimePicker timePicker;
    private FullHeightGridView gvFeel;
    private TemperatureDataFeelAdapter mTemperatureDataFeelAdapter;

    private EditText txtValue;
    private TextView txtPs;
    private EditText txtRemark;

    private TextView btCancel;
    private TextView btComplete;

    /**
     * id stays -1 for a new entry; any other value from the intent puts the form in update mode
     * and is sent back as "_id".
     */
    private boolean isUpdate = false;
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_temperature_data);
        // Slide-in animation; onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


        // 상단 바
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_temperature);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up button is only enabled when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);


        // 시간
        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);

        // 감정
        gvFeel = (FullHeightGridView) findViewById(R.id.feel);
        mTemperatureDataFeelAdapter = new TemperatureDataFeelAdapter(this);
        gvFeel.setAdapter(mTemperatureDataFeelAdapter);

        // 측정값
        txtValue = (EditText) findViewById(R.id.value);
        txtPs = (TextView) findViewById(R.id.ps);
        // OR-ing the underline flag keeps the paint flags already set on the view; the tap opens a
        // WebView dialog for Constants.URL_TEMPERATURE.
        txtPs.setPaintFlags(txtPs.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment(TemperatureDataActivity.this, getString(R.string.lbl_baby_daily_temperature_data_value_ps), Constants.URL_TEMPERATURE);
                webViewDialogFragment.show(getSupportFragmentManager(), "webview");
            }
        });

        // 비고
        txtRemark = (EditText) findViewById(R.id.remark);

        // 수정의 경우 데이터를 셋팅함
        try {
            // A missing extra yields -1, which keeps the form in insert mode.
            id = getIntent().getLongExtra("_id", -1);
            if (id != -1) {
                isUpdate = true;
                // Columns are read by position from PROJECTION: 4 is the time in millis, 5 the
                // value, 6 the feel index and 7 the encoded remark.
                Cursor c = getContentResolver().query(DBInfo.TemperatureTable.CONTENT_URI, DBInfo.TemperatureTable.PROJECTION, "_id=" + id, null, null);
                if (c != null && c.moveToNext()) {

                    Calendar calendar = Calendar.getInstance();
                    // Only the hour and minute of the stored time are restored; on save the date
                    // comes from CURRENT_NOW_START, not from this record.
                    calendar.setTimeInMillis(c.getLong(4));

                    // setHour/setMinute exist from API 23; older releases only offer
                    // setCurrentHour/setCurrentMinute.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }

                    // Concatenating a float with "" prints it in Java's float form, e.g. 37.5
                    // gives "37.5" and 37 gives "37.0".
                    txtValue.setText(c.getFloat(5) + "");

                    // The stored index is turned into its title and saved to preferences; refresh
                    // re-runs the adapter's query so onQueryComplete marks the cell whose title
                    // matches.
                    pref.edit().putString("pref_baby_daily_temperature_feel", Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL[c.getInt(6)]).apply();
                    mTemperatureDataFeelAdapter.refresh();

                    try {
                        // Reverses the save encoding: URL-decode, then Base64-decode, then build a
                        // String from the bytes; any failure leaves the remark empty.
                        txtRemark.setText(new String(Base64.decode(URLDecoder.decode(c.getString(7), "utf-8"), Base64.NO_WRAP)));
                    } catch (Exception e) {
                        txtRemark.setText("");
                    }

                }
            } else {
                isUpdate = false;
            }
        } catch (Exception e) {
        }

        // Cancel closes the form without saving.
        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty value blocks the save; checkField shows the error itself.
                if (checkField()) {
                    try {
                        int hour;
                        int min;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            min = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            min = timePicker.getCurrentMinute();
                        }
                        // The calendar starts at CURRENT_NOW_START and only hour and minute are
                        // replaced, so picking 14:30 on that day gives that day at 14:30, with
                        // seconds and millis carried over from CURRENT_NOW_START.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(Constants.CURRENT_NOW_START);
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, min);

                        // feel stays 0 when no cell is selected; otherwise the loop takes the
                        // index of the first selected cell.
                        int feel = 0;
                        for (TemperatureDataFeelListInfo li : mTemperatureDataFeelAdapter.list) {
                            if (li.is_select) {
                                feel = li.index;
                                break;
                            }
                        }

                        HashMap<String, String> data = new HashMap<>();
                        data.put("times", calendar.getTimeInMillis() + "");
                        data.put("value", txtValue.getText().toString());
                        data.put("feel", feel + "");
                        // The remark is Base64-encoded on one line (NO_WRAP) and then URL-encoded,
                        // e.g. "hi" becomes "aGk=" and then "aGk%3D".
                        data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        // An update sends "_id" and "baby"; an insert sends "baby" plus the user
                        // type and user id instead.
                        if (isUpdate) {
                            data.put("_id", id + "");
                            data.put("baby", Constants.CURRENT_BABY._id);
                            new TemperatureUpdateTask(TemperatureDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("user_type", Constants.CURRENT_USER_TYPE + "");
                            data.put("user_id", Constants.CURRENT_USER_ID);
                            new TemperatureInsertTask(TemperatureDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 입력 정보 유효성 체크
     */
    private boolean checkField() {
        // Returns false and shakes the value field with an error message when its text is empty.
        boolean isCurrent = true;
        if (txtValue.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtValue.startAnimation(shake);
            txtValue.setError(getString(R.string.toast_baby_daily_temperature_data_error_value));
            isCurrent = false;
        }
        return isCurrent;
    }

    /**
     * A fail broadcast shows a toast and keeps the form open. A success sets
     * UPDATE_FLAG_BABY_LIFE, clears the saved feel so the next new entry starts on the default
     * cell, and finishes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyDailyTemperatureInsertFail")) {
                Toast.makeText(TemperatureDataActivity.this, R.string.toast_baby_daily_temperature_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyTemperatureInsertSuccess")) {
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                pref.edit().putString("pref_baby_daily_temperature_feel", "").apply();
                finish();
            } else if (action.equals("BroadcastBabyDailyTemperatureUpdateFail")) {
                Toast.makeText(TemperatureDataActivity.this, R.string.toast_baby_daily_temperature_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyTemperatureUpdateSuccess")) {
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                pref.edit().putString("pref_baby_daily_temperature_feel", "").apply();
                finish();
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a current user id the activity finishes, but registration below still runs so
        // the unregister in onPause has a matching register.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyDailyTemperatureInsertFail");
        filter.addAction("BroadcastBabyDailyTemperatureInsertSuccess");
        filter.addAction("BroadcastBabyDailyTemperatureUpdateFail");
        filter.addAction("BroadcastBabyDailyTemperatureUpdateSuccess");
        // Registration errors are swallowed.
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
