/*
 * Form to add a drink entry or edit one, with a time picker, an amount, a feel grid and a remark.
 * If the intent carries an "_id" extra other than -1, the form loads that row from the content
 * provider and works in update mode; otherwise it inserts. Complete validates the amount and
 * builds a field map, placing the picked time on the day of CURRENT_NOW_START and encoding the
 * remark as Base64, then URL encoding. It then runs DrinkUpdateTask or DrinkInsertTask. On a
 * success broadcast the receiver sets Constants.UPDATE_FLAG_BABY_LIFE for DrinkActivity, resets
 * the stored feel and closes the form.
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
import com.brameria.apps.brameria.task.DrinkInsertTask;
import com.brameria.apps.brameria.task.DrinkUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class DrinkDataActivity extends AppCompatActivity {
    private final String TAG = DrinkDataActivity.class.getSimpleName();

    private Toolbar toolbar;
    private SharedPreferences pref;
    private TextView btCancel, btComplete;
    private CustomTimePicker timePicker;
    private EditText txtValue, txtRemark;
    private FullHeightGridView gvFeel;
    private DrinkDataFeelAdapter mDrinkDataFeelAdapter;
    /**
     * True when editing an existing row; it decides which task Complete starts and which keys it
     * sends.
     */
    private boolean isUpdate = false;
    /**
     * Row id taken from the intent; -1 means a new entry.
     */
    private long id = -1l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_baby_daily_drink_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setLogo(R.drawable.ic_drink);
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);//要加這行 home as up 才會顯示
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.pref = PreferenceManager.getDefaultSharedPreferences(this);
        this.timePicker = (CustomTimePicker) this.findViewById(R.id.timePicker);
        this.gvFeel = (FullHeightGridView) this.findViewById(R.id.feel);
        this.mDrinkDataFeelAdapter = new DrinkDataFeelAdapter(this);
        this.gvFeel.setAdapter(this.mDrinkDataFeelAdapter);
        this.txtValue = (EditText) this.findViewById(R.id.value);
        this.txtRemark = (EditText) this.findViewById(R.id.remark);
        // If loading fails partway, the form keeps whatever was filled so far. isUpdate is already
        // true once a valid id is seen, so Complete still sends an update.
        try {
            this.id = this.getIntent().getLongExtra("_id", -1l);
            if (this.id != -1l) {
                this.isUpdate = true;
                Cursor c = this.getContentResolver().query(DBInfo.DrinkTable.CONTENT_URI, DBInfo.DrinkTable.PROJECTION, "_id=" + this.id, null, null);
                // Only the first matching row is used; if there is no row, the form keeps its
                // defaults.
                if ((c != null) && (c.moveToNext())) {
                    Calendar calendar = Calendar.getInstance();
                    // Column 4 is read as epoch milliseconds, and only its hour and minute reach
                    // the picker; the date comes from CURRENT_NOW_START when saving.
                    calendar.setTimeInMillis(c.getLong(4));
                    // setHour and setMinute exist from API 23; older versions use the current-hour
                    // and current-minute setters.
                    if (Build.VERSION.SDK_INT >= 23) {
                        this.timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        this.timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        this.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        this.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }
                    // Column 5 holds the integer amount, shown as text.
                    this.txtValue.setText(c.getInt(5) + "");
                    // The feel is stored as an index. It is turned into its label and saved to the
                    // preference that the feel adapter matches by label, and refresh rebuilds the
                    // grid. For example, index 2 saves the third label and the adapter marks row
                    // 2. An index outside the labels throws into the outer catch, so the remark is
                    // not filled.
                    this.pref.edit().putString("pref_baby_daily_drink_feel", Constants.CURRENT_BABY_DAILY_DRINK_FEEL[c.getInt(6)]).apply();
                    this.mDrinkDataFeelAdapter.refresh();
                    try {
                        // Reverses the save encoding: URL-decode, then Base64-decode back to the
                        // remark bytes. Any decode error leaves the remark blank.
                        this.txtRemark.setText(new String(Base64.decode(URLDecoder.decode(c.getString(7), "utf-8"), Base64.NO_WRAP)));
                    } catch (Exception e) {
                        this.txtRemark.setText("");
                    }
                }
            } else {
                this.isUpdate = false;
            }
        } catch (Exception e) {
        }
        this.btCancel = (TextView) this.findViewById(R.id.cancel);
        this.btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrinkDataActivity.this.finish();
            }
        });
        this.btComplete = (TextView) this.findViewById(R.id.complete);
        this.btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the amount field passes checkField.
                if(DrinkDataActivity.this.checkField()) {
                    try {
                        int hour, min;
                        // Same API 23 split as when loading, here for the getters.
                        if (Build.VERSION.SDK_INT >= 23) {
                            hour = DrinkDataActivity.this.timePicker.getHour();
                            min = DrinkDataActivity.this.timePicker.getMinute();
                        } else {
                            hour = DrinkDataActivity.this.timePicker.getCurrentHour();
                            min = DrinkDataActivity.this.timePicker.getCurrentMinute();
                        }
                        // The picker gives only hour and minute, so the date comes from
                        // CURRENT_NOW_START. For example, a start at midnight and a pick of 14:30
                        // give 14:30 on that day; seconds and milliseconds carry over from the
                        // start value.
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTimeInMillis(Constants.CURRENT_NOW_START);
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, min);
                        int feel = 0;
                        // Takes the first selected feel. feel stays 0 when no row is selected,
                        // such as before the adapter's query has completed.
                        for(DrinkDataFeelListInfo li : DrinkDataActivity.this.mDrinkDataFeelAdapter.list) {
                            if(li.is_select) {
                                feel = li.index;
                                break;
                            }
                        }
                        // Every value is sent as a string.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("times", "" + calendar.getTimeInMillis());
                        data.put("value", DrinkDataActivity.this.txtValue.getText().toString());
                        data.put("feel", "" + feel);
                        // The remark text is turned into bytes with the platform default charset,
                        // Base64-encoded without line breaks, then URL-encoded; "hi" becomes aGk=
                        // and then aGk%3D.
                        data.put("remark", URLEncoder.encode(new String(Base64.encode(DrinkDataActivity.this.txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        // An update needs the row id; an insert instead sends the user type and
                        // user id.
                        if(DrinkDataActivity.this.isUpdate){
                            data.put("_id", "" + DrinkDataActivity.this.id);
                            data.put("baby", Constants.CURRENT_BABY._id);
                            (new DrinkUpdateTask(DrinkDataActivity.this, data, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else {
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                            data.put("user_id", Constants.CURRENT_USER_ID);
                            (new DrinkInsertTask(DrinkDataActivity.this, data, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        // An encoding error is only logged; no task starts and the form stays
                        // open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only the amount is required. Empty input shakes the field, sets its error text and returns
     * false; any non-empty text passes.
     */
    private boolean checkField(){
        boolean isCurrent = true;
        if (DrinkDataActivity.this.txtValue.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(DrinkDataActivity.this, R.anim.shake);
            DrinkDataActivity.this.txtValue.startAnimation(shake);
            DrinkDataActivity.this.txtValue.setError(DrinkDataActivity.this.getString(R.string.toast_baby_daily_drink_data_error_value));
            isCurrent = false;
        }
        return isCurrent;
    }

    /**
     * Handles the outcome of the insert and update tasks. A failure shows a toast and leaves the
     * form open so the user can retry.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyDailyDrinkInsertFail")) {
                Toast.makeText(DrinkDataActivity.this, R.string.toast_baby_daily_drink_insert_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyDrinkInsertSuccess")) {
                // The flag makes DrinkActivity refetch on resume. Clearing the feel preference
                // lets the next new form fall back to the first feel.
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                DrinkDataActivity.this.pref.edit().putString("pref_baby_daily_drink_feel", "").apply();
                DrinkDataActivity.this.finish();
            } else if (action.equals("BroadcastBabyDailyDrinkUpdateFail")) {
                Toast.makeText(DrinkDataActivity.this, R.string.toast_baby_daily_drink_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyDrinkUpdateSuccess")) {
                // Handled the same way as a successful insert.
                Constants.UPDATE_FLAG_BABY_LIFE = true;
                DrinkDataActivity.this.pref.edit().putString("pref_baby_daily_drink_feel", "").apply();
                DrinkDataActivity.this.finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (this.receiver != null) this.unregisterReceiver(this.receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BroadcastBabyDailyDrinkInsertFail");
        mIntentFilter.addAction("BroadcastBabyDailyDrinkInsertSuccess");
        mIntentFilter.addAction("BroadcastBabyDailyDrinkUpdateFail");
        mIntentFilter.addAction("BroadcastBabyDailyDrinkUpdateSuccess");
        // Registration errors are ignored; the form then gets no result broadcasts.
        try {
            this.registerReceiver(this.receiver, mIntentFilter);
        } catch (Exception e) {
        }
        // Without a signed-in user id the form closes.
        if (Constants.CURRENT_USER_ID.equals("")) this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
