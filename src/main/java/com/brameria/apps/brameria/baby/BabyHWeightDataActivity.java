/*
 * Screen for entering a new height and weight record for the current baby, or editing an existing
 * one. When started with an "_id" extra other than -1, it loads that row through the content
 * resolver and fills in the fields; otherwise it starts empty with today's date. The complete
 * button runs checkField and hands the values to an update or insert task. The receiver registered
 * in onResume then closes the screen on success or shows a toast on failure. The date field's tag
 * holds the chosen date in milliseconds and is kept in step with its text.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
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
import com.brameria.apps.brameria.task.HWeightInsertTask;
import com.brameria.apps.brameria.task.HWeightUpdateTask;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;

import java.util.HashMap;

public class BabyHWeightDataActivity extends AppCompatActivity {

    private final String TAG = "BabyHWeightDataActivity";

    private Toolbar toolbar;
    private TextView btCancel, btComplete;
    private SharedPreferences pref;

    private EditText txtHeight, txtWeight, txtDate;
    /**
     * True when an existing row is being edited; on completion it picks the update path over the
     * insert path.
     */
    private boolean isUpdate = false;
    /**
     * Row id from the launching intent; -1 means a new record.
     */
    private long id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_hweight_data);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        txtHeight = (EditText) findViewById(R.id.height);
        txtWeight = (EditText) findViewById(R.id.weight);

        txtDate = (EditText) findViewById(R.id.date);
        // The text shows the date as year-month-day while the tag keeps the same moment in
        // milliseconds, which seeds the date picker below.
        txtDate.setText(DateUtility.formatYearMonthDay(System.currentTimeMillis()));
        txtDate.setTag(System.currentTimeMillis());
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "txtBirthday onClick");
                // The picker opens on the date held in the tag, and its choice comes back through
                // the BroadcastDatePickerSet action handled by the receiver.
                DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_NORMAL, (Long) v.getTag());
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        try {
            id = getIntent().getLongExtra("_id", -1);
            if(id != -1){
                isUpdate = true;
                // Loads just the row being edited; projection columns 4, 5 and 6 are read as
                // height, weight and record date.
                Cursor c = getContentResolver().query(DBInfo.HWeightTable.CONTENT_URI, DBInfo.HWeightTable.PROJECTION, "_id=" + id, null, null);
                if(c != null && c.moveToNext()){
                    // Each field is read in its own try, so a read failure shows a toast and
                    // closes the screen instead of leaving it half filled.
                    try{
                        txtHeight.setText(""+c.getFloat(4));
                    }catch(Exception e){
                        Toast.makeText(this, R.string.toast_baby_hweight_loading_fail, Toast.LENGTH_SHORT).show();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        finish();
                    }
                    try{
                        txtWeight.setText(""+c.getFloat(5));
                    }catch(Exception e){
                        Toast.makeText(this, R.string.toast_baby_hweight_loading_fail, Toast.LENGTH_SHORT).show();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        finish();
                    }
                    try{
                        txtDate.setText(c.getString(6));
                        // The tag is rebuilt from the stored date string so a later picker opens
                        // on the saved day.
                        txtDate.setTag(DateUtility.getMillisFromYMD2(c.getString(6)));
                    }catch(Exception e){
                        Toast.makeText(this, R.string.toast_baby_hweight_loading_fail, Toast.LENGTH_SHORT).show();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        finish();
                    }
                }
                if(c != null) c.close();
            }else isUpdate = false;
        }catch(Exception e){}

        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving anything.
                finish();
            }
        });
        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkField()){
                    try{
                        // Values are sent as strings exactly as typed; the date goes as the
                        // displayed text, not the millisecond tag.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("height", txtHeight.getText().toString());
                        data.put("weight", txtWeight.getText().toString());
                        data.put("record_date", txtDate.getText().toString());
                        if(isUpdate){
                            // An update sends the row id with the edited fields and no owner
                            // fields.
                            data.put("_id", ""+id);
                            new HWeightUpdateTask(BabyHWeightDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            // New rows are tied to the current baby and to the current user's type
                            // and id, taken from Constants.
                            data.put("baby", Constants.CURRENT_BABY._id);
                            data.put("user_type", ""+Constants.CURRENT_USER_TYPE);
                            data.put("user_id", Constants.CURRENT_USER_ID);
                            new HWeightInsertTask(BabyHWeightDataActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Checks only that height and weight are not empty, and both checks always run so both fields
     * shake and show errors together. For example, an empty height with weight "3.2" marks only
     * the height field and returns false.
     */
    private boolean checkField(){
        boolean isCurrent = true;
        Animation shake;
        if(txtHeight.getText().toString().equals("")){
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtHeight.startAnimation(shake);
            txtHeight.setError(getString(R.string.toast_baby_hweight_data_error_height));
            isCurrent = false;
        }
        if(txtWeight.getText().toString().equals("")){
            shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtWeight.startAnimation(shake);
            txtWeight.setError(getString(R.string.toast_baby_hweight_data_error_weight));
            isCurrent = false;
        }
        return isCurrent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver listens only between resume and
        // pause.
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the insert and update results and for the date picker's choice.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyHWeightInsertFail");
        filter.addAction("BroadcastBabyHWeightInsertSuccess");
        filter.addAction("BroadcastBabyHWeightUpdateFail");
        filter.addAction("BroadcastBabyHWeightUpdateSuccess");
        filter.addAction("BroadcastDatePickerSet");
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e){}
        // A screen resumed while Constants.CURRENT_USER_ID is empty is closed at once.
        if(Constants.CURRENT_USER_ID.equals("")) finish();
    }

    /**
     * On success it sets Constants.UPDATE_FLAG_BABY_HWEIGHT and then finishes; on failure it only
     * shows a toast and keeps the form open, so the user can press complete again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if(action.equals("BroadcastBabyHWeightInsertFail")){
                Toast.makeText(BabyHWeightDataActivity.this, R.string.toast_baby_hweight_insert_fail, Toast.LENGTH_SHORT).show();
            }else if(action.equals("BroadcastBabyHWeightInsertSuccess")){
                Constants.UPDATE_FLAG_BABY_HWEIGHT = true;
                finish();
            }else if(action.equals("BroadcastBabyHWeightUpdateFail")){
                Toast.makeText(BabyHWeightDataActivity.this, R.string.toast_baby_hweight_update_fail, Toast.LENGTH_SHORT).show();
            }else if(action.equals("BroadcastBabyHWeightUpdateSuccess")){
                Constants.UPDATE_FLAG_BABY_HWEIGHT = true;
                finish();
            }else if (action.equals("BroadcastDatePickerSet")) {
                // The picker sends its date as a year-month-day string, which becomes the field
                // text and, converted to milliseconds, the tag.
                txtDate.setText(intent.getStringExtra("IntentDatePickerSet"));
                txtDate.setTag(DateUtility.getMillisFromYMD2(intent.getStringExtra("IntentDatePickerSet")));
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right transition pair, the reverse of the left pair set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

}
