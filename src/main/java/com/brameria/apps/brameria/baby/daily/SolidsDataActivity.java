/*
 * Screen for adding or editing one solids-feeding record: a time, foods picked from a grid plus
 * free "other" text, one feel choice and a remark. With an "_id" extra it loads that row from the
 * content provider and fills the form. Otherwise it starts blank. Saving builds a map of fields
 * and runs the insert or update task; the outcome comes back as broadcasts, handled by a receiver
 * that is live only between onResume and onPause. The food grid and the activity share listValue:
 * the adapter removes the names it matches and broadcasts the rest as the other text. The feel
 * choice reaches its adapter through the "pref_baby_daily_solids_feel" preference.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.DataSolidsViewTask;
import com.brameria.apps.brameria.task.SolidsInsertTask;
import com.brameria.apps.brameria.task.SolidsUpdateTask;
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

public class SolidsDataActivity extends AppCompatActivity {
    private final String TAG = "SolidsDataActivity";

    private Toolbar toolbar;
    private SharedPreferences pref;
    private CustomTimePicker timePicker;

    private FullHeightGridView gvValue;
    private SolidsDataValueAdapter mSolidsDataValueAdapter;
    /**
     * Names read from a stored record. The value adapter gets this same list and removes each name
     * it finds in the grid, so after a load only unmatched names remain.
     */
    private List<String> listValue = new ArrayList<String>();
    /**
     * Untouched copy of the names loaded for an edit, used to refill listValue when the solids
     * list is downloaded again and the grid must be matched again.
     */
    private List<String> listStored = new ArrayList<String>();
    private FullHeightGridView gvFeel;
    private SolidsDataFeelAdapter mSolidsDataFeelAdapter;

    private EditText txtValueOther;
    private EditText txtRemark;

    private TextView btCancel;
    private TextView btComplete;

    /**
     * isUpdate and id are set together in onCreate: for a new record id stays -1 and isUpdate
     * false. The save click uses them to choose update or insert.
     */
    private boolean isUpdate = false;
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_solids_data);
        // Slide-in animation; onBackPressed plays the reverse pair.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_solids);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);

        gvValue = (FullHeightGridView) findViewById(R.id.value);
        mSolidsDataValueAdapter = new SolidsDataValueAdapter(this, listValue);
        gvValue.setAdapter(mSolidsDataValueAdapter);
        gvFeel = (FullHeightGridView) findViewById(R.id.feel);
        mSolidsDataFeelAdapter = new SolidsDataFeelAdapter(this);
        gvFeel.setAdapter(mSolidsDataFeelAdapter);

        txtValueOther = (EditText) findViewById(R.id.valueOther);
        txtRemark = (EditText) findViewById(R.id.remark);

        try {
            // A missing "_id" extra yields -1, which means a new record.
            id = this.getIntent().getLongExtra("_id", -1);
            if (id != -1) {
                isUpdate = true;
                Cursor c = getContentResolver().query(DBInfo.SolidsTable.CONTENT_URI,
                        DBInfo.SolidsTable.PROJECTION, "_id=" + id, null, null);
                // Only the first matching row is read; if none matches, the fields keep their
                // defaults.
                if (c != null && c.moveToNext()) {
                    Calendar calendar = Calendar.getInstance();
                    // Column 4 holds the record time in milliseconds. Only its hour and minute are
                    // shown; on save the date comes from CURRENT_NOW_START.
                    calendar.setTimeInMillis(c.getLong(4));
                    // API 23 added setHour/setMinute; older releases use
                    // setCurrentHour/setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }

                    try {
                        // Column 5 is URL-decoded and split on commas, so "Rice,Egg" becomes
                        // [Rice, Egg]. It is wrapped in a LinkedList because the adapter removes
                        // matched names, which the fixed-size Arrays.asList list would refuse. A
                        // decode failure leaves an empty list.
                        listValue = new LinkedList<>(Arrays.asList(
                                URLDecoder.decode(c.getString(5), "utf-8").split(",")
                        ));
                    } catch (Exception e) {
                        listValue = new ArrayList<>();
                    }
                    listStored = new ArrayList<String>(listValue);
                    // The adapter made earlier in onCreate still holds the old list object, so a
                    // new adapter is bound to the reassigned listValue. Its query splits the names
                    // into grid selections and leftover other text.
                    mSolidsDataValueAdapter = new SolidsDataValueAdapter(this, listValue);
                    gvValue.setAdapter(mSolidsDataValueAdapter);

                    // Column 6 is a feel index. Its title is saved to the preference the feel
                    // adapter reads, then refresh() reselects that title. An index outside the
                    // array throws into the outer catch, skipping the remark.
                    pref.edit().putString("pref_baby_daily_solids_feel", Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL[c.getInt(6)]).apply();
                    mSolidsDataFeelAdapter.refresh();

                    try {
                        // The remark is stored as Base64 that was then URL-encoded, so it is
                        // decoded in reverse order: URL-decode, then Base64. Any failure shows an
                        // empty remark.
                        txtRemark.setText(new String(
                                Base64.decode(
                                        URLDecoder.decode(c.getString(7), "utf-8"),
                                        Base64.NO_WRAP)));
                    } catch (Exception e) {
                        txtRemark.setText("");
                    }
                }
            } else {
                isUpdate = false;
            }
        } catch (Exception e) {
        }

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
                // Nothing is saved unless checkField passes.
                if (checkField()) {
                    try {
                        // SAVE TO DATABASE
                        int hour;
                        int min;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            min = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            min = timePicker.getCurrentMinute();
                        }
                        // The date comes from CURRENT_NOW_START and the hour and minute from the
                        // picker. set() leaves seconds and milliseconds as they were in
                        // CURRENT_NOW_START.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(Constants.CURRENT_NOW_START);
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, min);
                        // value
                        String value = "";
                        // Joins the selected grid names with commas, drops the last comma, then
                        // appends the free text. For example, Rice and Carrot selected plus "Egg"
                        // typed gives "Rice,Carrot,Egg".
                        for (SolidsDataValueListInfo li : mSolidsDataValueAdapter.list) {
                            if (li.is_select) {
                                value += li.name + ",";
                            }
                        }
                        if (value.length() > 0) {
                            value = value.substring(0, value.length() - 1);
                        }
                        if (txtValueOther.getText().toString().length() > 0) {
                            value += (value.length() > 0 ? "," : "") + txtValueOther.getText().toString();
                        }
                        // feel
                        int feel = 0;
                        // Stores the index of the first selected feel item, or 0 if none is
                        // marked.
                        for (SolidsDataFeelListInfo li : mSolidsDataFeelAdapter.list) {
                            if (li.is_select) {
                                feel = li.index;
                                break;
                            }
                        }

                        // value and remark (after Base64) are URL-encoded, matching the decoding
                        // in the edit path above.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("baby", Constants.CURRENT_BABY._id);
                        data.put("times", "" + calendar.getTimeInMillis());
                        data.put("value", URLEncoder.encode(value, "utf-8"));
                        data.put("feel", "" + feel);
                        data.put("remark", URLEncoder.encode(
                                new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                        // Updates carry the record id; inserts carry the user type and user id
                        // instead. Either task reports back by broadcast to receiver.
                        if (isUpdate) {
                            data.put("_id", "" + id);

                            new SolidsUpdateTask(SolidsDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                            data.put("user_id", Constants.CURRENT_USER_ID);

                            new SolidsInsertTask(SolidsDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The value grid lists the server's solids list, downloaded here as BabyVaccineFragment does
        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        // 0 when the preference was never written.
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_solids", 0));
        new DataSolidsViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fails when no grid item is selected and the other field is empty, marking that field with a
     * shake and an error. Feel needs no check because its grid preselects an item.
     */
    private boolean checkField() {
        boolean isCurrent = true;
        boolean isValueSelected = false;
        for (SolidsDataValueListInfo li : mSolidsDataValueAdapter.list) {
            if (li.is_select) {
                isValueSelected = true;
                break;
            }
        }
        if (!isValueSelected && txtValueOther.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtValueOther.startAnimation(shake);
            txtValueOther.setError(getString(R.string.toast_baby_daily_solids_data_error_value));
            isCurrent = false;
        }
        return isCurrent;
    }

    /**
     * Handles results from the insert, update and list-download tasks, and the value adapter's
     * leftover names.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // Failures only show a toast and leave the form open for another try.
            if (action.equals("BroadcastBabyDailySolidsInsertFail")) {
                Toast.makeText(SolidsDataActivity.this, R.string.toast_baby_daily_solids_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailySolidsInsertSuccess")) {
                // Success raises UPDATE_FLAG_BABY_LIFE and clears the saved feel, so the next new
                // record starts from the default feel item.
                Constants.UPDATE_FLAG_BABY_LIFE = true;

                pref.edit().putString("pref_baby_daily_solids_feel", "").apply();

                finish();
            } else if (action.equals("BroadcastBabyDailySolidsUpdateFail")) {
                Toast.makeText(SolidsDataActivity.this, R.string.toast_baby_daily_solids_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailySolidsUpdateSuccess")) {
                Constants.UPDATE_FLAG_BABY_LIFE = true;

                pref.edit().putString("pref_baby_daily_solids_feel", "").apply();

                finish();
            } else if (action.equals("BroadcastBabyDailySolidsValueFinish")) {
                try {
                    // Leftover stored names that have no grid item become the other text,
                    // replacing whatever the field held.
                    txtValueOther.setText(intent.getStringExtra("IntentBabyDailySolidsValueOther"));
                } catch (Exception e) {
                    txtValueOther.setText("");
                }
            } else if (action.equals("BroadcastDataSolidsViewSuccess")) {
                // The adapter took the matched names out of listValue: match the stored ones again
                listValue.clear();
                listValue.addAll(listStored);
                // refresh() queries again, which broadcasts the leftovers again.
                mSolidsDataValueAdapter.refresh();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyDailySolidsInsertFail");
        filter.addAction("BroadcastBabyDailySolidsInsertSuccess");
        filter.addAction("BroadcastBabyDailySolidsUpdateFail");
        filter.addAction("BroadcastBabyDailySolidsUpdateSuccess");
        filter.addAction("BroadcastBabyDailySolidsValueFinish");
        filter.addAction("BroadcastDataSolidsViewSuccess");
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
        // Closes the screen when CURRENT_USER_ID is empty; inserts send that id as user_id.
        if (Constants.CURRENT_USER_ID.equals("")) finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the slide-in animation set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
