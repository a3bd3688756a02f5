/*
 * Screen for adding or editing one medicine record. It has a time picker, a multi-select grid of
 * medicine names, a single-select grid of feel options, a free-text "other" field and a remark.
 * When started with an "_id" extra, it loads that row and seeds both grids: the value grid by
 * handing its adapter the stored names to match, and the feel grid through the shared preference
 * that adapter reads. Saving validates the input, encodes the fields and starts an insert or
 * update task on the thread pool. The task's outcome and the adapters' matching results come back
 * as broadcasts, handled by the receiver registered between onResume and onPause.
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
import com.brameria.apps.brameria.task.DataMedicineViewTask;
import com.brameria.apps.brameria.task.MedicineInsertTask;
import com.brameria.apps.brameria.task.MedicineUpdateTask;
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

public class MedicineDataActivity extends AppCompatActivity {
    private final String TAG = MedicineDataActivity.class.getSimpleName();

    private SharedPreferences pref;
    private Toolbar toolbar;

    private CustomTimePicker timePicker;
    private FullHeightGridView gvValue, gvFeel;
    private MedicineDataValueAdapter mMedicineDataValueAdapter;
    /**
     * Names still waiting to be matched against the value grid. The adapter holds this same list
     * and removes each name it matches, so after a query completes it contains only the unmatched
     * names.
     */
    private List<String> listValue = new ArrayList<String>();
    /**
     * Intact copy of the names read from the edited row, used to refill listValue so the names can
     * be matched again after the medicine list download. It stays empty when adding a new record.
     */
    private List<String> listStored = new ArrayList<String>();

    private MedicineDataFeelAdapter mMedicineDataFeelAdapter;

    private EditText txtValueOther, txtRemark;

    private TextView btCancel, btComplete;

    /**
     * Together with id, selects between insert and update when saving. An id of -1 means a new
     * record; any other value is the row _id loaded in onCreate and sent back with the update.
     */
    private boolean isUpdate = false;
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_medicine_data);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_medicine);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);

        gvValue = (FullHeightGridView) findViewById(R.id.value);
        // This adapter still refers to the empty listValue, so a new record starts with no name
        // selected.
        mMedicineDataValueAdapter = new MedicineDataValueAdapter(this, listValue, getSupportFragmentManager());
        gvValue.setAdapter(mMedicineDataValueAdapter);

        gvFeel = (FullHeightGridView) findViewById(R.id.feel);
        // The feel adapter selects the option whose title matches the stored feel preference, or
        // else the first option.
        mMedicineDataFeelAdapter = new MedicineDataFeelAdapter(this);
        gvFeel.setAdapter(mMedicineDataFeelAdapter);

        txtValueOther = (EditText) findViewById(R.id.valueOther);

        txtRemark = (EditText) findViewById(R.id.remark);

        try {
            // Any "_id" extra other than -1 switches the screen to edit mode. Without the extra,
            // the default -1 keeps insert mode.
            this.id = getIntent().getLongExtra("_id", -1);
            if (this.id != -1) {
                isUpdate = true;

                // Columns are read by position from PROJECTION: 4 is the time in milliseconds, 5
                // the URL-encoded names, 6 the feel index and 7 the encoded remark.
                Cursor c = getContentResolver().query(DBInfo.MedicineTable.CONTENT_URI, DBInfo.MedicineTable.PROJECTION, "_id=" + this.id, null, null);
                if (c != null && c.moveToNext()) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(c.getLong(4));
                    // setHour and setMinute exist from API 23 (Build.VERSION_CODES.M); older
                    // releases use setCurrentHour and setCurrentMinute instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }

                    try {
                        // The stored text is URL-decoded and split on commas, so "A,X" becomes [A,
                        // X]. A LinkedList is used because the adapter removes matched names, and
                        // the fixed-size list from Arrays.asList would reject that. Any failure
                        // leaves an empty list.
                        this.listValue = new LinkedList<String>(Arrays.asList((URLDecoder.decode(c.getString(5), "utf-8")).split(",")));
                    } catch (Exception e) {
                        this.listValue = new ArrayList<String>();
                    }
                    listStored = new ArrayList<String>(listValue);
                    // A new adapter is needed because the first one still refers to the old empty
                    // list. Its query selects the stored names that exist in the grid and reports
                    // the rest as other text.
                    mMedicineDataValueAdapter = new MedicineDataValueAdapter(this, this.listValue, getSupportFragmentManager());
                    gvValue.setAdapter(mMedicineDataValueAdapter);

                    // The stored feel index is turned into its title and saved to the preference
                    // that MedicineDataFeelAdapter compares against. The refresh then selects that
                    // option.
                    pref.edit().putString("pref_baby_daily_medicine_feel", Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[c.getInt(6)]).apply();
                    mMedicineDataFeelAdapter.refresh();

                    try {
                        // Reverses the encoding used on save: URL-decode, then Base64-decode. Any
                        // failure leaves the remark empty.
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

        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Plays the same slide-out animation as onBackPressed.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });

        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkField()) {
                    try {
                        int h, m;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            h = timePicker.getHour();
                            m = timePicker.getMinute();
                        } else {
                            h = timePicker.getCurrentHour();
                            m = timePicker.getCurrentMinute();
                        }
                        GregorianCalendar calendar = new GregorianCalendar();
                        // Only the hour and minute come from the picker; the date comes from
                        // Constants.CURRENT_NOW_START, and seconds and milliseconds keep that
                        // value's own. For example, a day start at 00:00 and a picked 14:30 give
                        // 14:30 of that day.
                        calendar.setTimeInMillis(Constants.CURRENT_NOW_START);
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), h, m);

                        // Selected names are joined with commas and the typed "other" text is
                        // appended last. For example, A and B selected plus "C" typed gives
                        // "A,B,C". With nothing selected it gives "C".
                        String strValue = "";
                        for (MedicineDataValueListInfo li : mMedicineDataValueAdapter.list) {
                            if (li.is_select) {
                                strValue += li.name + ",";
                            }
                        }
                        if (strValue.length() > 0) {
                            strValue = strValue.substring(0, strValue.length() - 1);
                        }
                        if (!txtValueOther.getText().toString().equals("")) {
                            strValue += (strValue.length() > 0 ? "," : "") + txtValueOther.getText().toString();
                        }

                        // Takes the first selected feel index. It stays 0 if the feel list has not
                        // been built yet.
                        int _feel = 0;
                        for (MedicineDataFeelListInfo li : mMedicineDataFeelAdapter.list) {
                            if (li.is_select) {
                                _feel = li.index;
                                break;
                            }
                        }

                        final HashMap<String, String> data = new HashMap<String, String>();
                        data.put("baby", Constants.CURRENT_BABY._id);
                        data.put("times", calendar.getTimeInMillis() + "");
                        // The joined names are URL-encoded. The remark is Base64-encoded first and
                        // then URL-encoded, which is the order onCreate reverses when editing.
                        data.put("value", URLEncoder.encode(strValue, "utf-8"));
                        data.put("feel", _feel + "");
                        data.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                        // An update sends the row _id; an insert sends the user type and user id
                        // instead. Either task reports back by broadcast, and the screen stays
                        // open until a success broadcast finishes it.
                        if (isUpdate) {
                            data.put("_id", MedicineDataActivity.this.id + "");
                            new MedicineUpdateTask(MedicineDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            data.put("user_type", Constants.CURRENT_USER_TYPE + "");
                            data.put("user_id", Constants.CURRENT_USER_ID);
                            new MedicineInsertTask(MedicineDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception el) {
                        // On any exception nothing is sent and the screen stays as it is.
                        el.printStackTrace();
                    }
                }
            }
        });

        // The value grid lists the server's medicine list, downloaded here as BabyVaccineFragment does
        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        // Sends the system language and the time stored under "pref_updated_data_medicine", or 0
        // when nothing is stored. The success broadcast is handled in the receiver.
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_medicine", 0));
        new DataMedicineViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Input is valid when at least one grid name is selected or the other field has text.
     * Otherwise the other field shakes, shows an error and false is returned.
     */
    private boolean checkField() {
        boolean isCurrent = true;
        boolean isValueSelected = false;

        for (MedicineDataValueListInfo li : mMedicineDataValueAdapter.list) {
            if (li.is_select) {
                isValueSelected = true;
                break;
            }
        }
        if (!isValueSelected && txtValueOther.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtValueOther.startAnimation(shake);
            txtValueOther.setError(getString(R.string.toast_baby_daily_medicine_data_error_value));
            isCurrent = false;
        }

        return isCurrent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so broadcasts are handled only while the
        // screen is in front; results arriving while paused are not seen.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without a signed-in user id the screen closes, but the registration below still runs for
        // this call.
        if (Constants.CURRENT_USER_ID.equals("")) finish();

        IntentFilter filter = new IntentFilter();
        // Results of the insert and update tasks.
        filter.addAction("BroadcastBabyDailyMedicineInsertFail");
        filter.addAction("BroadcastBabyDailyMedicineInsertSuccess");
        filter.addAction("BroadcastBabyDailyMedicineUpdateFail");
        filter.addAction("BroadcastBabyDailyMedicineUpdateSuccess");

        // Unmatched names from the value adapter, completion of the medicine list download, and a
        // single-item selection in the value grid.
        filter.addAction("BroadcastBabyDailyMedicineValueFinish");
        filter.addAction("BroadcastDataMedicineViewSuccess");
        filter.addAction("BroadcastBabyDailyMedicineItemChecked");

        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyDailyMedicineInsertFail")) {
                Toast.makeText(MedicineDataActivity.this, R.string.toast_baby_daily_medicine_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyMedicineInsertSuccess")) {
                // On success the flag is set and the feel preference is cleared, so the next open
                // starts from the first feel option.
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                pref.edit().putString("pref_baby_daily_medicine_feel", "").apply();
                finish();
            } else if (action.equals("BroadcastBabyDailyMedicineUpdateFail")) {
                Toast.makeText(MedicineDataActivity.this, R.string.toast_baby_daily_medicine_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyMedicineUpdateSuccess")) {
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                pref.edit().putString("pref_baby_daily_medicine_feel", "").apply();
                finish();
            } else if (action.equals("BroadcastBabyDailyMedicineValueFinish")) {
                try {
                    // The extra holds the comma-joined names the value adapter could not match,
                    // and they fill the other field. An empty string clears the field.
                    txtValueOther.setText(intent.getStringExtra("IntentBabyDailyMedicineValueOther"));
                } catch (Exception e) {
                    txtValueOther.setText("");
                }
            } else if (action.equals("BroadcastDataMedicineViewSuccess")) {
                // The adapter took the matched names out of listValue: match the stored ones again
                listValue.clear();
                listValue.addAll(listStored);
                // Starts a new asynchronous query. When it completes, the grid is rebuilt and the
                // leftovers are broadcast again, which resets the other field.
                mMedicineDataValueAdapter.refresh();
            } else if (action.equals("BroadcastBabyDailyMedicineItemChecked")) {
                // A single grid item was chosen, so any typed other name is dropped.
                txtValueOther.setText("");
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same slide-out animation as the cancel button.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
