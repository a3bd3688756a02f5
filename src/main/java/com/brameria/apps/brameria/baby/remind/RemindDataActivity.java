/*
 * Creates or edits a reminder for the current baby. onCreate checks for an "_id" extra: with one,
 * it loads that row to fill the date and time pickers, value grid, privacy grid and remark;
 * without one, it starts a new entry with empty grids. Complete runs checkField, builds a field
 * map and runs either RemindUpdateTask or RemindInsertTask. Those tasks report back through
 * broadcasts handled by the receiver, which closes the screen on success. onResume registers the
 * receiver and starts DataRemindViewTask, whose success broadcast refreshes the value grid.
 * onPause unregisters the receiver.
 */
package com.brameria.apps.brameria.baby.remind;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.DataRemindViewTask;
import com.brameria.apps.brameria.task.RemindInsertTask;
import com.brameria.apps.brameria.task.RemindUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.DateUtility;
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

public class RemindDataActivity extends AppCompatActivity {
    private final String TAG = "RemindDataActivity";
    private Toolbar toolbar;
    private SharedPreferences pref;
    private DatePicker datePicker;
    private CustomTimePicker timePicker;
    private FullHeightGridView gvValue, gvPrivacy;
    private RemindDataValueAdapter mRemindDataValueAdapter;
    private List<String> listValue = new ArrayList<>();
    private List<String> listPrivacy = new ArrayList<>();
    private RemindDataPrivacyAdapter mRemindDataPrivacyAdapter;
    private TextView btCancel;
    private TextView btComplete;
    private EditText txtValueOther;
    private EditText txtRemark;

    /**
     * Chosen in onCreate and read by Complete to pick update or insert. id keeps -1 when no "_id"
     * extra is given.
     */
    private boolean isUpdate = false;
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_remind_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);
        datePicker=(DatePicker)findViewById(R.id.datePicker);
        timePicker=(CustomTimePicker)findViewById(R.id.timePicker);
        gvValue = (FullHeightGridView)findViewById(R.id.value);
        gvPrivacy=(FullHeightGridView)findViewById(R.id.privacy);
        txtValueOther=(EditText)findViewById(R.id.valueOther);
        txtRemark=(EditText)findViewById(R.id.remark);
        try {
            // When _id is given, the row is read synchronously on the main thread. If no row
            // matches, the adapters are created empty.
            id = getIntent().getLongExtra("_id", -1);
            if (id != -1) {
                isUpdate = true;

                Cursor cursor = getContentResolver().query(
                        DBInfo.RemindTable.CONTENT_URI,
                        DBInfo.RemindTable.PROJECTION,
                        "_id" + "=" + id,
                        null,
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    Calendar calendar = Calendar.getInstance();
                    // Columns are read by position: 4 is the time, 5 the value, 6 the remark and 7
                    // the privacy, following DBInfo.RemindTable.PROJECTION order.
                    calendar.setTimeInMillis(cursor.getLong(4));
                    datePicker.updateDate(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // setHour and setMinute exist from API 23 (M). Older levels use the
                    // setCurrentHour and setCurrentMinute pair.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    } else {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }

                    // comma-separated value names
                    try {
                        // A stored "A%2CB" decodes to "A,B" and splits into ["A", "B"]. The copy
                        // into a LinkedList makes it resizable, unlike the fixed-size
                        // Arrays.asList view.
                        listValue = new LinkedList<>(
                                Arrays.asList(URLDecoder.decode(
                                        cursor.getString(5),
                                        "utf-8").split(","))
                        );
                    } catch (Exception e) {
                        // A null column or a decode failure leaves the value grid with no
                        // preselected names.
                        listValue = new ArrayList<>();
                    }
                    mRemindDataValueAdapter = new RemindDataValueAdapter(this, listValue);
                    gvValue.setAdapter(mRemindDataValueAdapter);

                    // comma-separated ids with one delimiter character at each end
                    try {
                        String privacy = cursor.getString(7);
                        Log.d(TAG, "privacy=" + privacy);
                        // A stored ",3,7," has length 5, so it is trimmed to "3,7" and split into
                        // ["3", "7"]. A value of length 2 or less gives an empty list, and a null
                        // value throws and falls to the catch below.
                        if (privacy.length() > 2) {
                            listPrivacy = new LinkedList<>(
                                    Arrays.asList(
                                            privacy.substring(1, privacy.length() - 1).split(","))
                            );
                        } else {
                            listPrivacy = new LinkedList<>();
                        }
                    } catch (Exception e) {
                        listPrivacy = new ArrayList<>();
                    }
                    mRemindDataPrivacyAdapter = new RemindDataPrivacyAdapter(this, listPrivacy);
                    gvPrivacy.setAdapter(mRemindDataPrivacyAdapter);

                    try {
                        // This reverses the save path: URL-decode first, then Base64-decode. Any
                        // failure shows an empty remark.
                        txtRemark.setText(new String(
                                Base64.decode(
                                        URLDecoder.decode(cursor.getString(6), "utf-8"),
                                        Base64.NO_WRAP)));
                    } catch (Exception e) {
                        txtRemark.setText("");
                    }
                } else {
                    // No row matched the id. isUpdate stays true, so Complete will still send an
                    // update for this id.
                    mRemindDataValueAdapter = new RemindDataValueAdapter(this, listValue);
                    gvValue.setAdapter(mRemindDataValueAdapter);

                    mRemindDataPrivacyAdapter = new RemindDataPrivacyAdapter(this, new ArrayList<String>());
                    gvPrivacy.setAdapter(mRemindDataPrivacyAdapter);
                }
            } else {
                isUpdate = false;

                mRemindDataValueAdapter = new RemindDataValueAdapter(this, listValue);
                gvValue.setAdapter(mRemindDataValueAdapter);

                mRemindDataPrivacyAdapter = new RemindDataPrivacyAdapter(this, new ArrayList<String>());
                gvPrivacy.setAdapter(mRemindDataPrivacyAdapter);

                txtRemark.setText("");
            }
        } catch (Exception e) {
            // Any failure while loading turns the screen into a new entry, so Complete will insert
            // rather than update.
            isUpdate = false;

            mRemindDataValueAdapter = new RemindDataValueAdapter(this, listValue);
            gvValue.setAdapter(mRemindDataValueAdapter);

            mRemindDataPrivacyAdapter = new RemindDataPrivacyAdapter(this, new ArrayList<String>());
            gvPrivacy.setAdapter(mRemindDataPrivacyAdapter);

            txtRemark.setText("");
        }

        btCancel=(TextView)findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without saving anything.
                finish();
            }
        });

        btComplete=(TextView)findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless both the value check and the privacy check pass.
                if(checkField()) {
                    try {
                        /*** times */
                        int year=datePicker.getYear();
                        // DatePicker months are zero-based like Calendar's, so they pass to
                        // calendar.set unchanged.
                        int month=datePicker.getMonth();
                        int day=datePicker.getDayOfMonth();
                        int hour,min;
                        // 23 is API level M, matching the setter split used when loading.
                        if(android.os.Build.VERSION.SDK_INT>=23) {
                            hour=timePicker.getHour();
                            min=timePicker.getMinute();
                        } else {
                            hour=timePicker.getCurrentHour();
                            min=timePicker.getCurrentMinute();
                        }
                        GregorianCalendar calendar=new GregorianCalendar();
                        // Seconds are set to zero, so the saved time has minute precision in its
                        // date fields.
                        calendar.set(year,month,day,hour,min,0);
                        Log.d(TAG,"calendar="+DateUtility.formatFullDate(calendar.getTimeInMillis()));

                        /*** value */
                        String value="";
                        // Selected names "A" and "B" become "A,B," and the trailing comma is
                        // trimmed to "A,B". Other text "C" is then appended as "A,B,C", or stands
                        // alone as "C" if nothing is selected.
                        for (RemindDataValueListInfo li : mRemindDataValueAdapter.list) {
                            if (li.is_select)
                                value += li.name + ",";
                        }
                        if (value.length() > 0)
                            value = value.substring(0, value.length() - 1);
                        if(txtValueOther.getText().toString().length()>0)
                            value+=(value.length()>0?",":"")+txtValueOther.getText().toString();

                        /*** privacy */
                        String privacy = "";
                        // Selected ids 3 and 7 build ",3,7", and the closing comma gives ",3,7,",
                        // the form that onCreate trims. With no selection the string stays empty.
                        for (RemindDataPrivacyListInfo li : mRemindDataPrivacyAdapter.list) {
                            if (li.is_select)
                                privacy += "," + li._id;
                        }
                        if (privacy.length() > 0)
                            privacy += ",";

                        HashMap<String, String> data = new HashMap<>();
                        data.put("times", "" + calendar.getTimeInMillis());
                        data.put("value", URLEncoder.encode(value, "utf-8"));
                        // The remark is Base64-encoded without line breaks and then URL-encoded.
                        // onCreate decodes in the reverse order.
                        data.put("remark",
                                URLEncoder.encode(
                                        new String(
                                                Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)
                                        ), "utf-8"));
                        data.put("privacy", privacy);

                        // An update sends only the changed fields and the _id. An insert adds the
                        // owning baby and the current user's type and id.
                        if (isUpdate) {
                            data.put("_id", id + "");

                            new RemindUpdateTask(RemindDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("user_type", Constants.CURRENT_USER_TYPE + "");
                            data.put("user_id", Constants.CURRENT_USER_ID);

                            // The result comes back as a broadcast action in receiver, not as a
                            // return value.
                            new RemindInsertTask(RemindDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Both checks always run, so both errors appear together. The value check passes with at least
     * one grid selection or non-empty other text, and the privacy check needs at least one
     * selection.
     */
    private boolean checkField(){
        boolean isCurrent=true;
        /*** value */
        boolean isValueSelected = false;
        for (RemindDataValueListInfo li : mRemindDataValueAdapter.list) {
            if (li.is_select) {
                isValueSelected = true;
                break;
            }
        }
        if (!isValueSelected && txtValueOther.getText().toString().equals("")) {
            // The shake animation and the setError message point at the other-value field even
            // when the grid is the part left empty.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtValueOther.startAnimation(animation);
            txtValueOther.setError(getString(R.string.toast_baby_remind_data_error_value));
            isCurrent = false;
        }

        /*** privacy */
        boolean isPrivacySelected = false;
        for (RemindDataPrivacyListInfo li : mRemindDataPrivacyAdapter.list) {
            if (li.is_select) {
                isPrivacySelected = true;
                break;
            }
        }
        if (!isPrivacySelected) {
            Toast.makeText(this,
                    R.string.toast_baby_remind_data_error_privacy,
                    Toast.LENGTH_LONG).show();
            isCurrent = false;
        }

        return isCurrent;
    }

    /**
     * Both success actions close the screen, while the fail actions keep it open with a toast so
     * the user can retry. A value-finish broadcast copies its extra into the other-value field,
     * and a null extra sets empty text.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyRemindInsertFail")) {
                Toast.makeText(
                        RemindDataActivity.this,
                        R.string.toast_baby_remind_insert_fail,
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyRemindInsertSuccess")) {
                finish();
            } else if (action.equals("BroadcastBabyRemindUpdateFail")) {
                Toast.makeText(
                        RemindDataActivity.this,
                        R.string.toast_baby_remind_update_fail,
                        Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyRemindUpdateSuccess")) {
                finish();
            } else if (action.equals("BroadcastBabyRemindValueFinish")) {
                try {
                    txtValueOther.setText(intent.getStringExtra("IntentBabyRemindValueOther"));
                } catch (Exception e) {
                    txtValueOther.setText("");
                }
            } else if (action.equals("BroadcastDataRemindViewSuccess")) {
                // Reloads the value grid after DataRemindViewTask, started in onResume, reports
                // success.
                mRemindDataValueAdapter.refresh();
            } else if (action.equals("BroadcastBabyRemindItemChecked")) {
                txtValueOther.setText("");
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver only gets broadcasts while the
        // screen is in the foreground.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return from this method, so the receiver is still registered and the
        // task still starts. onPause then unregisters it as usual.
        if (Constants.CURRENT_USER_ID.equals(""))
            finish();

        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyRemindInsertFail");
        filter.addAction("BroadcastBabyRemindInsertSuccess");
        filter.addAction("BroadcastBabyRemindUpdateFail");
        filter.addAction("BroadcastBabyRemindUpdateSuccess");
        filter.addAction("BroadcastBabyRemindValueFinish");
        filter.addAction("BroadcastDataRemindViewSuccess");
        try {
            // Registration errors are ignored, and the screen continues without broadcast results.
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }

        HashMap<String, String> dataHttpList = new HashMap<String, String>();
        dataHttpList.put("lang", Constants.SYSTEM_LANG);
        // Sends the stored timestamp for this data set, or 0 when none has been saved yet.
        dataHttpList.put("date", "" + pref.getLong("pref_updated_data_remind", 0));
        new DataRemindViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-side transition after the back navigation, mirroring the left-side
        // transition set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
