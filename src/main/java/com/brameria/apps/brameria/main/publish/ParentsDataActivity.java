/*
 * Drives a form that creates or edits one parents publish record and sends it off through
 * background tasks. The four period flags, a start date, times, pay and remark text, the selection
 * from the grid adapter and an either-or demand choice are packed into a string map. That map goes
 * to an insert task, or to an update task when the activity was started with an "_id" extra. In
 * that edit case the row is first read from the content provider to fill the form. Task results
 * and picked dates come back as broadcasts, handled only between onResume and onPause, and each
 * success closes the screen. The period flags are shared with default SharedPreferences through
 * refreshPeriod.
 */
package com.brameria.apps.brameria.main.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.PublishParentsInsertTask;
import com.brameria.apps.brameria.task.PublishParentsUpdateTask;
import com.brameria.apps.brameria.task.PublishParentsViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;
import com.brameria.apps.brameria.utils.FullHeightGridView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Form screen whose mode depends on idSelf, which is -1 for a new record and the row id when
 * editing.
 */
public class ParentsDataActivity extends AppCompatActivity {
    private final String TAG = "ParentsPbDataAct";

    private SharedPreferences pref;

    /**
     * Plain TextViews act as checkboxes, radio buttons and buttons; their checked look is drawn
     * only through start compound drawables, so the boolean fields below are the real state.
     */
    private TextView txtEmpty, cbPeriod0, cbPeriod1, cbPeriod2, cbPeriod3, cbDemand0, cbDemand1, btCancel, btOver, btComplete;
    private View.OnClickListener mClickListener;
    /**
     * At least one period flag must stay true, and bDemand0 and bDemand1 are kept opposite. The
     * period defaults are replaced by saved preferences in onCreate.
     */
    private boolean bPeriod0 = true, bPeriod1 = true, bPeriod2 = true, bPeriod3 = true, bDemand0 = true, bDemand1 = false;
    private EditText txtStart, txtTimes, txtPay, txtRemark;

    private FullHeightGridView gvBaby;
    private ParentsDataBabyAdapter mParentsDataBabyAdapter;

    /**
     * Stays -1 for a new record until read from the intent near the end of onCreate, so listeners
     * test it only when clicked.
     */
    private long idSelf = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_parents_data);
        // Slide-in transition, paired with the reverse one in onBackPressed.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // 앱 오류감지
        Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Keeps the period choices so a new form starts with the last ones used.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Shared by the four period views only: it flips the tapped flag and refuses a change that
        // would clear all four.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.cbPeriod0:
                        bPeriod0 = !bPeriod0;
                        // Example: with only bPeriod2 on, tapping it makes all four false, so a
                        // toast shows, the flag flips back to true and the early return skips
                        // refreshPeriod, leaving the drawables and preferences as they were.
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod0 = (bPeriod0) ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod1:
                        bPeriod1 = !bPeriod1;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod1 = (bPeriod1) ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod2:
                        bPeriod2 = !bPeriod2;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod2 = (bPeriod2) ? false : true;
                            return;
                        }
                        break;
                    case R.id.cbPeriod3:
                        bPeriod3 = !bPeriod3;
                        if(!bPeriod0 && !bPeriod1 && !bPeriod2 && !bPeriod3) {
                            Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_period_empty, Toast.LENGTH_SHORT).show();
                            bPeriod3 = (bPeriod3) ? false : true;
                            return;
                        }
                        break;
                }
                // Redraws all four boxes and saves them, so each accepted tap is persisted at
                // once.
                refreshPeriod();
            }
        };
        cbPeriod0 = (TextView) findViewById(R.id.cbPeriod0);
        cbPeriod1 = (TextView) findViewById(R.id.cbPeriod1);
        cbPeriod2 = (TextView) findViewById(R.id.cbPeriod2);
        cbPeriod3 = (TextView) findViewById(R.id.cbPeriod3);
        cbPeriod0.setOnClickListener(mClickListener);
        cbPeriod1.setOnClickListener(mClickListener);
        cbPeriod2.setOnClickListener(mClickListener);
        cbPeriod3.setOnClickListener(mClickListener);
        // Restored after the listeners are set but before anything is drawn; in edit mode the
        // loaded row overwrites these values later.
        bPeriod0 = pref.getBoolean("pref_parents_publish_data_period_0", true);
        bPeriod1 = pref.getBoolean("pref_parents_publish_data_period_1", true);
        bPeriod2 = pref.getBoolean("pref_parents_publish_data_period_2", true);
        bPeriod3 = pref.getBoolean("pref_parents_publish_data_period_3", true);
        refreshPeriod();

        txtStart = (EditText) findViewById(R.id.start);
        // The tag holds the date in milliseconds that the picker opens on, today for a new record.
        txtStart.setTag(System.currentTimeMillis());
        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked date does not return here; it arrives as the "BroadcastDatePickerSet"
                // broadcast, and the receiver updates both the text and this tag.
                DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_NORMAL, (Long) v.getTag());
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        txtTimes = (EditText) findViewById(R.id.times);
        txtPay = (EditText) findViewById(R.id.pay);

        txtRemark = (EditText) findViewById(R.id.remark);

        gvBaby = (FullHeightGridView) findViewById(R.id.gvBaby);
        // The adapter's selection is exchanged as a string; an empty string means nothing is
        // selected, which checkField rejects.
        mParentsDataBabyAdapter = new ParentsDataBabyAdapter(this);
        gvBaby.setAdapter(mParentsDataBabyAdapter);

        cbDemand0 = (TextView) findViewById(R.id.demand0);
        cbDemand0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio pair: selecting one clears the other, both in the flags and in the
                // drawables.
                bDemand0 = true;
                bDemand1 = false;

                cbDemand0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                cbDemand1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
            }
        });
        cbDemand1 = (TextView) findViewById(R.id.demand1);
        cbDemand1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bDemand0 = false;
                bDemand1 = true;

                cbDemand0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                cbDemand1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
            }
        });

        btCancel = (TextView) findViewById(R.id.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                finish();
            }
        });

        btOver = (TextView) findViewById(R.id.over);
        btOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation before removal. The positive button has no listener and only
                // dismisses; the negative button carries the confirm action.
                AlertDialog.Builder builder =  new AlertDialog.Builder(ParentsDataActivity.this);
                builder.setTitle(R.string.dialog_publish_parents_data_over_title);
                builder.setCancelable(false);
                builder.setMessage(R.string.dialog_publish_parents_data_over_msg);
                builder.setPositiveButton(R.string.dialog_publish_parents_data_over_cancel, null);
                builder.setNegativeButton(R.string.dialog_publish_parents_data_over_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> eForm = new HashMap<>();
                        // Sent as an update with is_delete set to "1" instead of a real delete.
                        // The button is made visible only in edit mode, so idSelf holds a row id
                        // here.
                        eForm.put("_id", idSelf + "");
                        eForm.put("user_id", Constants.CURRENT_USER_ID);
                        eForm.put("is_delete", "1");
                        // The outcome arrives as an update success or fail broadcast, handled by
                        // the receiver.
                        new PublishParentsUpdateTask(ParentsDataActivity.this, eForm, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.show();
            }
        });

        btComplete = (TextView) findViewById(R.id.complete);
        btComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Nothing is sent unless checkField passes; any exception thrown while
                    // building the map is caught below.
                    if (checkField()) {
                        HashMap<String, String> eForm = new HashMap<>();
                        eForm.put("user_id", Constants.CURRENT_USER_ID);
                        // Four flags become a four-character string in order 0 to 3, e.g. true,
                        // false, true, true gives "1011". The load code reads the same positions
                        // back.
                        eForm.put("period", (bPeriod0 ? 1 : 0) + "" + (bPeriod1 ? 1 : 0) + "" + (bPeriod2 ? 1 : 0) + "" + (bPeriod3 ? 1 : 0));
                        eForm.put("start", txtStart.getText().toString());
                        // Free text is turned into platform-default bytes, Base64-encoded without
                        // line breaks, then URL-encoded as UTF-8. Example: "ab" becomes "YWI=",
                        // then "YWI%3D". Pay and remark get the same treatment.
                        eForm.put("times", URLEncoder.encode(new String(Base64.encode(txtTimes.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        eForm.put("baby", mParentsDataBabyAdapter.getSelected());
                        // "0" for the first demand option, "1" for the second.
                        eForm.put("demand", (bDemand0) ? "0" : "1");
                        eForm.put("pay", URLEncoder.encode(new String(Base64.encode(txtPay.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
                        eForm.put("remark", URLEncoder.encode(new String(Base64.encode(txtRemark.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));

                        // An update sends the existing _id. An insert instead takes city_id and
                        // town_id from Constants.CURRENT_PARENTS.
                        if (idSelf != -1) {
                            eForm.put("_id", idSelf + "");
                            new PublishParentsUpdateTask(ParentsDataActivity.this, eForm, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            eForm.put("city_id", Constants.CURRENT_PARENTS.city_id + "");
                            eForm.put("town_id", Constants.CURRENT_PARENTS.town_id + "");
                            new PublishParentsInsertTask(ParentsDataActivity.this, eForm, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // 수정 데이터 입력
        idSelf = getIntent().getLongExtra("_id", -1);
        // Edit mode: shows the remove button and fills the form from the stored row.
        if (idSelf != -1) {
            btOver.setVisibility(View.VISIBLE);
            // Runs on the main thread 500 ms after onCreate, so the query and the UI updates share
            // that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cursor c = null;
                    try {
                        String sortOrder = "city_id ASC, town_id ASC, start ASC";
                        // Selects the single row whose _id equals idSelf.
                        c = getContentResolver().query(DBInfo.PublishParentsTable.CONTENT_URI, DBInfo.PublishParentsTable.PROJECTION,
                                "_id=" + idSelf, null, sortOrder);
                        // Only the first row is used; no row at all falls to the else branch that
                        // closes the screen.
                        if (c != null && c.moveToNext()) {
                            // Columns are read by position in PROJECTION: 4 period, 5 start, 6
                            // times, 7 selection, 8 demand, 9 pay, 10 remark.
                            String aryPeriod = c.getString(4);
                            // Each character position maps to one flag. A period string shorter
                            // than four characters throws, and the catch below then closes the
                            // screen.
                            bPeriod0 = aryPeriod.substring(0, 1).equals("1") ? true : false;
                            bPeriod1 = aryPeriod.substring(1, 2).equals("1") ? true : false;
                            bPeriod2 = aryPeriod.substring(2, 3).equals("1") ? true : false;
                            bPeriod3 = aryPeriod.substring(3, 4).equals("1") ? true : false;
                            // Also writes the loaded flags into preferences, so the next new form
                            // starts with this record's periods.
                            refreshPeriod();

                            txtStart.setText(c.getString(5));
                            // Keeps the picker's starting date in step with the loaded text.
                            txtStart.setTag(DateUtility.getMillisFromYMD2(c.getString(5)));
                            // Undoes the send encoding in reverse order: URL-decode as UTF-8, then
                            // Base64-decode the bytes.
                            txtTimes.setText(new String(Base64.decode(URLDecoder.decode(c.getString(6), "utf-8").getBytes(), Base64.NO_WRAP)));
                            txtPay.setText(new String(Base64.decode(URLDecoder.decode(c.getString(9), "utf-8").getBytes(), Base64.NO_WRAP)));
                            txtRemark.setText(new String(Base64.decode(URLDecoder.decode(c.getString(10), "utf-8").getBytes(), Base64.NO_WRAP)));
                            mParentsDataBabyAdapter.setSelected(c.getString(7));
                            // Zero selects the first demand option; any other value selects the
                            // second.
                            if (c.getInt(8) == 0) {
                                bDemand0 = true;
                                bDemand1 = false;

                                cbDemand0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                                cbDemand1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                            } else {
                                bDemand0 = false;
                                bDemand1 = true;

                                cbDemand0.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
                                cbDemand1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
                            }
                        } else {
                            // No matching row: starts a view task for the current user and closes
                            // the form.
                            HashMap<String, String> eForm = new HashMap<>();
                            eForm.put("user_id", Constants.CURRENT_USER_ID);
                            new PublishParentsViewTask(ParentsDataActivity.this, eForm, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            finish();
                        }
                    } catch (Exception e) {
                        // Any failure while loading takes the same path as a missing row.
                        e.printStackTrace();
                        HashMap<String, String> eForm = new HashMap<>();
                        eForm.put("user_id", Constants.CURRENT_USER_ID);
                        new PublishParentsViewTask(ParentsDataActivity.this, eForm, true, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        finish();
                    } finally {
                        // Runs on every path, so the cursor is closed even when finish() was
                        // called.
                        if (c != null) c.close();
                    }
                }
            }, 500);
        }
    }

    /**
     * Runs every check without stopping at the first failure, so each empty field is flagged at
     * once. Returns true only if all pass. The remark may be empty.
     */
    private boolean checkField() {
        boolean result = true;
        // The grid cannot show a field error, so a toast is used instead of setError.
        if (mParentsDataBabyAdapter.getSelected().equals("")) {
            Toast.makeText(this, R.string.toast_publish_parents_data_baby_empty, Toast.LENGTH_SHORT).show();
            result = false;
        }

        // Empty required fields shake and get an error message on the field itself.
        if (txtStart.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtStart.startAnimation(shake);
            txtStart.setError(getString(R.string.toast_publish_parents_data_start_error_value));
            result = false;
        }

        if (txtTimes.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtTimes.startAnimation(shake);
            txtTimes.setError(getString(R.string.toast_publish_parents_data_times_error_value));
            result = false;
        }

        if (txtPay.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            txtPay.startAnimation(shake);
            txtPay.setError(getString(R.string.toast_publish_parents_data_pay_error_value));
            result = false;
        }

        return result;
    }

    /**
     * The single place where the period flags reach both the screen and preferences; apply()
     * writes in the background.
     */
    private void refreshPeriod() {
        cbPeriod0.setCompoundDrawablesRelativeWithIntrinsicBounds((bPeriod0) ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod1.setCompoundDrawablesRelativeWithIntrinsicBounds((bPeriod1) ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod2.setCompoundDrawablesRelativeWithIntrinsicBounds((bPeriod2) ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        cbPeriod3.setCompoundDrawablesRelativeWithIntrinsicBounds((bPeriod3) ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off, 0, 0, 0);
        pref.edit()
                .putBoolean("pref_parents_publish_data_period_0", bPeriod0)
                .putBoolean("pref_parents_publish_data_period_1", bPeriod1)
                .putBoolean("pref_parents_publish_data_period_2", bPeriod2)
                .putBoolean("pref_parents_publish_data_period_3", bPeriod3)
                .apply();
    }

    // 상단 Toolbar의 항목 클릭리스너
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow goes through onBackPressed so it plays the same exit transition.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Pairs with the registration in onResume; broadcasts sent while paused are not received.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Five actions: success or fail for insert and for update, plus the date picker result.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastPublishParentsUpdateFail");
        filter.addAction("BroadcastPublishParentsUpdateSuccess");
        filter.addAction("BroadcastPublishParentsInsertFail");
        filter.addAction("BroadcastPublishParentsInsertSuccess");
        filter.addAction("BroadcastDatePickerSet");
        this.registerReceiver(this.receiver, filter);

        // With no current user id the form cannot be submitted, so it closes.
        if (Constants.CURRENT_USER_ID.equals("")) finish();
    }

    /**
     * A failure shows a toast and keeps the form open for another try; a success shows a toast and
     * closes it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action="+action);
            if (action.equals("BroadcastPublishParentsUpdateFail")) {
                Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastPublishParentsUpdateSuccess")) {
                Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_success, Toast.LENGTH_SHORT).show();
                finish();
            } else if (action.equals("BroadcastPublishParentsInsertFail")) {
                Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastPublishParentsInsertSuccess")) {
                Toast.makeText(ParentsDataActivity.this, R.string.toast_publish_parents_data_success, Toast.LENGTH_SHORT).show();
                finish();
            } else if (action.equals("BroadcastDatePickerSet")) {
                // Both the text and the millisecond tag come from the same extra, so the picker
                // reopens on the chosen date.
                txtStart.setText(intent.getStringExtra("IntentDatePickerSet"));
                txtStart.setTag(DateUtility.getMillisFromYMD2(intent.getStringExtra("IntentDatePickerSet")));
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Finishes through the superclass, then plays the slide-out that mirrors the one in
        // onCreate.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
