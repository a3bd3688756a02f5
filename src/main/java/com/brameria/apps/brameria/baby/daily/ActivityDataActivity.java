/*
 * Form that adds a new daily activity record for the current baby or edits an existing one: a
 * time, activity names picked from a grid plus optional free text, and one feel level. When the
 * intent carries "_id", onCreate reads that row through the ActivityTable content provider. It
 * fills the time picker, splits the stored comma list into listValue, keeps a copy in listStored,
 * and writes the stored feel to a preference before refreshing the feel adapter. Complete builds
 * request parameters and starts ActivityUpdateTask or ActivityInsertTask. A success broadcast sets
 * Constants.UPDATE_FLAG_BABY_LIFE, resets the feel preference to -1 and closes the form. When
 * DataActivityViewTask reports success, the value grid is rebuilt from listStored.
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
import com.brameria.apps.brameria.task.DataActivityViewTask;
import com.brameria.apps.brameria.task.ActivityInsertTask;
import com.brameria.apps.brameria.task.ActivityUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActivityDataActivity extends AppCompatActivity {

    private final String TAG = "ActivityDataActivity";
    private SharedPreferences pref;

    private Toolbar toolbar;
    private CustomTimePicker timePicker;
    private FullHeightGridView gvValue;
    private ActivityDataValueAdapter mActivityDataValueAdapter;
    /**
     * listValue is the list handed to the value adapter. listStored keeps the names decoded from
     * the record unchanged, so listValue can be restored from it.
     */
    private List<String> listValue = new ArrayList<>();
    private List<String> listStored = new ArrayList<String>();
    private FullHeightGridView gvFeel;
    private ActivityDataFeelAdapter mActivityDataFeelAdapter;
    private TextView btCancel;
    private TextView btComplete;
    private EditText txtValueOther;

    /**
     * id stays -1 for a new record; any other value means the form edits that row and isUpdate is
     * true.
     */
    private boolean isUpdate = false;
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_activity_data);
        this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(ActivityDataActivity.this);
        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);
        gvValue = (FullHeightGridView) findViewById(R.id.value);
        // The adapter first gets the empty listValue; an edit replaces both the list and the
        // adapter below.
        mActivityDataValueAdapter = new ActivityDataValueAdapter(ActivityDataActivity.this, listValue);
        gvValue.setAdapter(mActivityDataValueAdapter);

        gvFeel = (FullHeightGridView) findViewById(R.id.feel);
        mActivityDataFeelAdapter = new ActivityDataFeelAdapter(ActivityDataActivity.this);
        gvFeel.setAdapter(mActivityDataFeelAdapter);

        txtValueOther = (EditText) findViewById(R.id.valueOther);
        try {
            // The -1 default ties this to the new-record case.
            id = getIntent().getLongExtra("_id", -1);
            if (id != -1) {
                isUpdate = true;
                // The id is a long, so the concatenated selection holds only digits and an
                // optional minus sign.
                String selection = "_id" + "=" + id;
                Cursor c = getContentResolver().query(DBInfo.ActivityTable.CONTENT_URI, DBInfo.ActivityTable.PROJECTION, selection, null, null);
                // A fresh cursor starts before the first row, so moveToNext reads the first match.
                // If no row matches, the form stays blank but isUpdate remains true.
                if (c != null && c.moveToNext()) {
                    Calendar cal = Calendar.getInstance();
                    // Column 4 holds the record time in milliseconds; only its hour and minute are
                    // used.
                    cal.setTimeInMillis(c.getLong(4));
                    // API 23 added setHour and setMinute; older devices use setCurrentHour and
                    // setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= 23) {
                        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(cal.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                    }
                    try {
                        // The stored value is URL-encoded UTF-8. "A%2CB" decodes to "A,B" and
                        // splits into ["A","B"]. The LinkedList copy is needed because the list
                        // returned by Arrays.asList cannot grow or shrink.
                        listValue = new LinkedList<String>(Arrays.asList(URLDecoder.decode(c.getString(5), "utf-8").split(",")));
                    } catch (Exception e1) {
                        listValue = new ArrayList<String>();
                    }
                    // Copy taken before the adapter gets listValue, so the decoded names survive
                    // any change the adapter makes to that list.
                    listStored = new ArrayList<String>(listValue);
                    // listValue now refers to a new list, so a new adapter is built on it; the
                    // first adapter still holds the empty list.
                    mActivityDataValueAdapter = new ActivityDataValueAdapter(ActivityDataActivity.this, listValue);
                    gvValue.setAdapter(mActivityDataValueAdapter);
                    // Column 6 holds the feel index, passed through the shared preference before
                    // the feel adapter refreshes.
                    pref.edit().putInt("pref_baby_daily_activity_feel", c.getInt(6)).apply();
                    mActivityDataFeelAdapter.refresh();
                }
            } else {
                isUpdate = false;
            }
        } catch (Exception e) {}

        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkField()) {
                    try {
                        // The same API 23 split as when loading, now reading the picker.
                        int mHour = 0;
                        int mMinute = 0;
                        if (Build.VERSION.SDK_INT >= 23) {
                            mHour = timePicker.getHour();
                            mMinute = timePicker.getMinute();
                        } else {
                            mHour = timePicker.getCurrentHour();
                            mMinute = timePicker.getCurrentMinute();
                        }
                        GregorianCalendar cal = new GregorianCalendar();
                        // Only the hour and minute come from the picker; the day comes from
                        // CURRENT_NOW_START. A picker set to 14:30 gives 14:30 on that day, with
                        // seconds and milliseconds kept from CURRENT_NOW_START.
                        cal.setTimeInMillis(Constants.CURRENT_NOW_START);
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), mHour, mMinute);

                        String value = "";
                        // Selected names are joined with a comma after each one. With A and B
                        // selected this gives "A,B,", and the trailing comma is cut below to give
                        // "A,B".
                        for (ActivityDataValueListInfo li : mActivityDataValueAdapter.list) {
                            if (li.is_select) {
                                value += li.name + ",";
                            }
                        }
                        if (value.length() > 0) {
                            value = value.substring(0, value.length() - 1);
                        }
                        // Free text is added after a comma, or alone when no names are selected.
                        if (txtValueOther.getText().toString().length() > 0) {
                            value += (value.length() > 0 ? "," : "") + txtValueOther.getText().toString();
                        }

                        int feel = 0;
                        // Takes the index of the first selected feel item; if none is selected,
                        // feel stays 0.
                        for (ActivityDataFeelListInfo li : mActivityDataFeelAdapter.list) {
                            if (li.is_select) {
                                feel = li.index;
                                break;
                            }
                        }

                        HashMap<String, String> url_params = new HashMap<String, String>();
                        url_params.put("baby", Constants.CURRENT_BABY._id);
                        url_params.put("times", cal.getTimeInMillis() + "");
                        // Encoded with UTF-8, the same encoding used to decode the value when a
                        // record is loaded.
                        url_params.put("value", URLEncoder.encode(value, "utf-8"));
                        url_params.put("feel", feel + "");
                        // An update sends the record id. An insert instead sends the user type and
                        // user id of the signed-in user.
                        if (isUpdate) {
                            url_params.put("_id", id + "");
                            new ActivityUpdateTask(ActivityDataActivity.this, url_params, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            url_params.put("user_type", Constants.CURRENT_USER_TYPE + "");
                            url_params.put("user_id", Constants.CURRENT_USER_ID);
                            new ActivityInsertTask(ActivityDataActivity.this, url_params, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The value grid lists the server's activity list, downloaded here as BabyVaccineFragment does
        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        // The request sends the system language and the time of the last activity-list download,
        // or 0 if none is stored.
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_activity", 0));
        new DataActivityViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Passes when at least one name is selected or the free-text field is not empty. Otherwise it
     * shakes the field, shows an error on it and returns false, so no request is built.
     */
    private boolean checkField() {
        boolean is_pass = true;
        boolean is_value = false;
        for (ActivityDataValueListInfo li : mActivityDataValueAdapter.list) {
            if (li.is_select) {
                is_value = true;
                break;
            }
        }
        if (!is_value && txtValueOther.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(ActivityDataActivity.this, R.anim.shake);
            txtValueOther.startAnimation(shake);
            txtValueOther.setError(getString(R.string.toast_baby_daily_activity_data_error_value));
            is_pass = false;
            return is_pass;
        }
        return is_pass;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "action=" + action);

            if (action.equals("BroadcastBabyDailyActivityInsertFail")) {
                Toast.makeText(ActivityDataActivity.this, R.string.toast_baby_daily_activity_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyActivityInsertSuccess")) {
                // Makes ActivityActivity fetch the life data again on its next onResume.
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                // Resets the stored feel to -1 before closing, so the value read from an edited
                // record does not stay in the preference.
                pref.edit().putInt("pref_baby_daily_activity_feel", -1).apply();
                finish();
            } else if (action.equals("BroadcastBabyDailyActivityUpdateFail")) {
                Toast.makeText(ActivityDataActivity.this, R.string.toast_baby_daily_activity_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyActivityUpdateSuccess")) {
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                pref.edit().putInt("pref_baby_daily_activity_feel", -1).apply();
                finish();
            } else if (action.equals("BroadcastBabyDailyActivityValueFinish")) {
                try {
                    // Fills the free-text field from the broadcast extra; if that throws, the
                    // field is cleared.
                    txtValueOther.setText(intent.getStringExtra("IntentBabyDailyActivityValueOther"));
                } catch (Exception e) {
                    txtValueOther.setText("");
                }
            } else if (action.equals("BroadcastDataActivityViewSuccess")) {
                // The adapter took the matched names out of listValue: match the stored ones again
                listValue.clear();
                listValue.addAll(listStored);
                mActivityDataValueAdapter.refresh();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyDailyActivityInsertFail");
        filter.addAction("BroadcastBabyDailyActivityInsertSuccess");
        filter.addAction("BroadcastBabyDailyActivityUpdateFail");
        filter.addAction("BroadcastBabyDailyActivityUpdateSuccess");
        filter.addAction("BroadcastBabyDailyActivityValueFinish");
        filter.addAction("BroadcastDataActivityViewSuccess");
        // An exception thrown while registering is ignored.
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {}
        // An empty user id means no user is signed in, so the form closes.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out animation, the mirror of the one set in onCreate.
        this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
