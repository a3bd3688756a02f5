/*
 * Lets the user add a new poo record or edit an existing one: hour and minute from a time picker,
 * one feel choice from a grid, and a free-text remark. A long extra "_id" other than -1 switches
 * to update mode. The row is then loaded through the content provider and the fields are
 * prefilled, and the row's feel label is saved in preferences so the grid adapter selects it. The
 * complete button builds a parameter map and starts PooUpdateTask or PooInsertTask. The result
 * returns as a broadcast; on success the receiver sets Constants.UPDATE_FLAG_BABY_LIFE, clears the
 * saved feel choice and closes the screen.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.PooInsertTask;
import com.brameria.apps.brameria.task.PooUpdateTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class PooDataActivity extends AppCompatActivity
{
    private final String TAG = "PooDataActivity";

    private Toolbar toolbar;
    private CustomTimePicker timePicker;
    private FullHeightGridView gvStatus;
    private PooDataStatusAdapter mPooDataStatusAdapter;
    private EditText txtRemark;
    private TextView btCancel;
    private TextView btComplete;
    private SharedPreferences pref;
    /**
     * True while an existing row is edited; the complete handler uses it to choose between the
     * update and insert task.
     */
    private boolean isUpdate = false;
    /**
     * Row id from the "_id" extra; -1 means a new record.
     */
    private long id = -1;
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if (action.equals("BroadcastBabyDailyPooInsertFail"))
            {
                Toast.makeText(PooDataActivity.this, R.string.toast_baby_daily_poo_insert_fail, Toast.LENGTH_SHORT).show();
            }
            else if (action.equals("BroadcastBabyDailyPooInsertSuccess"))
            {
                // Makes PooActivity reload the baby life data on its next onResume.
                Constants.UPDATE_FLAG_BABY_LIFE = true;

                //清空後續選擇
                pref.edit().putString("pref_baby_daily_poo_feel", "").apply();

                // The saved feel label was cleared just above, so the next adapter rebuild with
                // nothing matching falls back to the first feel row.
                finish();
            }
            else if (action.equals("BroadcastBabyDailyPooUpdateFail"))
            {
                Toast.makeText(PooDataActivity.this, R.string.toast_baby_daily_poo_update_fail, Toast.LENGTH_SHORT).show();
            }
            else if (action.equals("BroadcastBabyDailyPooUpdateSuccess"))
            {
                // Same handling as an insert success.
                Constants.UPDATE_FLAG_BABY_LIFE = true;

                //清空後續選擇
                pref.edit().putString("pref_baby_daily_poo_feel", "").apply();

                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_poo_data);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_poo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        timePicker = (CustomTimePicker) findViewById(R.id.timePicker);

        gvStatus = (FullHeightGridView) findViewById(R.id.status);
        mPooDataStatusAdapter = new PooDataStatusAdapter(this);
        gvStatus.setAdapter(mPooDataStatusAdapter);

        txtRemark = (EditText) findViewById(R.id.remark);

        // An exception while loading, such as a feel number outside the label array, skips the
        // rest of the prefill and leaves the fields as set so far; an id with no matching row
        // leaves the defaults while staying in update mode.
        try
        {
            //是否開啟更新模式
            Intent intent = getIntent();
            // A missing extra yields -1, the same as no id, so the screen opens in insert mode.
            id = intent.getLongExtra("_id", -1);
            if (id != -1)
            {
                isUpdate = true;

                //資料庫記錄
                Cursor cursor = getContentResolver().query(
                        DBInfo.PooTable.CONTENT_URI,
                        DBInfo.PooTable.PROJECTION,
                        "_id=" + id,
                        null,
                        null);

                //設定資料
                if (cursor != null && cursor.moveToNext())
                {
                    Calendar calendar = Calendar.getInstance();
                    // Columns are read by position in DBInfo.PooTable.PROJECTION: 4 as the record
                    // time in milliseconds, 5 as the feel number and 6 as the encoded remark, so
                    // reordering that projection breaks this mapping.
                    calendar.setTimeInMillis(cursor.getLong(4));

                    // From API 23 the picker uses setHour/setMinute; older versions only have
                    // setCurrentHour/setCurrentMinute, which later versions deprecate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar.get(Calendar.MINUTE));
                    }
                    else
                    {
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }

                    // The label, not the number, is saved because the adapter selects the row
                    // whose title equals the saved string; refresh rebuilds the rows
                    // asynchronously, so the choice appears once its query completes.
                    pref.edit().putString("pref_baby_daily_poo_feel", Constants.CURRENT_BABY_DAILY_POO_FEEL[cursor.getInt(5)]).apply();
                    mPooDataStatusAdapter.refresh();

                    try
                    {
                        // Reverses the save encoding: URL-decode as UTF-8, then Base64-decode; a
                        // malformed value leaves the remark empty instead of failing the load.
                        txtRemark.setText(new String(Base64.decode(URLDecoder.decode(cursor.getString(6), "utf-8"), Base64.NO_WRAP)));
                    }
                    catch (Exception e)
                    {
                        txtRemark.setText("");
                    }
                }
            }
            else
            {
                isUpdate = false;
            }
        }
        catch (Exception e)
        {
            // do nothing...
        }

        //動作鈕設定
        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    int hour = 0;
                    int min = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        hour = timePicker.getHour();
                        min = timePicker.getMinute();
                    }
                    else
                    {
                        hour = timePicker.getCurrentHour();
                        min = timePicker.getCurrentMinute();
                    }

                    // The record time takes the displayed day from CURRENT_NOW_START and the
                    // picked hour and minute; this set call leaves seconds and milliseconds as in
                    // CURRENT_NOW_START. For example, a start at midnight and a pick of 14:30 give
                    // 14:30 on that day.
                    GregorianCalendar calendarTarget = new GregorianCalendar();
                    calendarTarget.setTimeInMillis(Constants.CURRENT_NOW_START);
                    calendarTarget.set(calendarTarget.get(Calendar.YEAR), calendarTarget.get(Calendar.MONTH), calendarTarget.get(Calendar.DAY_OF_MONTH), hour, min);

                    // The first selected row's index becomes the feel value; if the adapter's list
                    // is still empty because its query has not completed, it stays 0.
                    int status = 0;
                    for (PooDataStatusListInfo row : mPooDataStatusAdapter.list)
                    {
                        if (row.is_select)
                        {
                            status = row.index;
                            break;
                        }
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("baby", Constants.CURRENT_BABY._id);
                    params.put("times", "" + calendarTarget.getTimeInMillis());
                    params.put("feel", "" + status);
                    // The remark is Base64-encoded without line breaks, then URL-encoded as UTF-8;
                    // for example "ab" becomes "YWI=" and then "YWI%3D". getBytes uses the
                    // platform default charset, which on Android is UTF-8.
                    params.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                    if (isUpdate)
                    {
                        // Update mode sends the row id; insert mode sends the user type and user
                        // id instead.
                        params.put("_id", "" + id);

                        new PooUpdateTask(PooDataActivity.this, params, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        params.put("user_type", "" + Constants.CURRENT_USER_TYPE);
                        params.put("user_id", Constants.CURRENT_USER_ID);

                        new PooInsertTask(PooDataActivity.this, params, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                catch (Exception e)
                {
                    // Any failure here, including an unsupported encoding, is only logged and no
                    // task starts, so the screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (receiver != null)
        {
            // Pairs with the registration in onResume.
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //設定receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastBabyDailyPooInsertFail");
        intentFilter.addAction("BroadcastBabyDailyPooInsertSuccess");
        intentFilter.addAction("BroadcastBabyDailyPooUpdateFail");
        intentFilter.addAction("BroadcastBabyDailyPooUpdateSuccess");
        try
        {
            registerReceiver(receiver, intentFilter);
        }
        catch (Exception e)
        {
            // do nothing...
        }

        // With no current user id the screen closes, as PooActivity does.
        if (Constants.CURRENT_USER_ID.equals(""))
        {
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
