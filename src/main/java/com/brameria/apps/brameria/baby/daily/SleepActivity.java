/*
 * Shows the current baby's sleep records for the selected day under a header with the baby's
 * photo, name, birthday text, background and weather, all taken from shared values in Constants.
 * onCreate builds the header and attaches a SleepListAdapter to the list. A BroadcastReceiver,
 * registered in onResume and removed in onPause, reacts to sync results. After a sleep update
 * succeeds, a BabyLifeViewTask re-syncs the baby's data, and that task's success broadcast makes
 * the adapter reload. The floating button opens SleepDataActivity to add a record, but only while
 * the shown day contains the current time.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.BabyLifeViewTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.util.GregorianCalendar;
import java.util.HashMap;

public class SleepActivity extends AppCompatActivity {

    private final String TAG = "SleepActivity";

    private Toolbar toolbar;
    private ImageView imgBg, imgPhoto, imgQRCode, imgWeather;
    private TextView txtName, txtBirthday, txtTemperature;
    private TextView btDateLeft, btDateRight, btToday, btDate;

    private ListView mListView;
    private SleepListAdapter mSleepListAdapter;

    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_sleep);
        // Entry animation; onBackPressed plays the matching reverse animation.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_sleep);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // 睡眠狀況
        Constants.CURRENT_BABY_DAILY_SLEEP_FEEL = new String[]{getString(R.string.lbl_baby_daily_sleep_status_0), getString(R.string.lbl_baby_daily_sleep_status_1), getString(R.string.lbl_baby_daily_sleep_status_2)};

        mListView = (ListView) findViewById(R.id.list);
        mSleepListAdapter = new SleepListAdapter(this);
        mListView.setAdapter(mSleepListAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SleepActivity.this, SleepDataActivity.class));
            }
        });

        long now = new GregorianCalendar().getTimeInMillis();
        // The add button shows only when now lies strictly between CURRENT_NOW_START and
        // CURRENT_NOW_END. Example: if the window is yesterday, now exceeds CURRENT_NOW_END and
        // the button is GONE.
        if (Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        reloadBabyData();
    }

    /**
     * Binds the header from Constants.CURRENT_BABY and the weather values. The date navigation
     * controls and the QR code are hidden, and the date label shows the day of CURRENT_NOW_START.
     */
    private void reloadBabyData() {
        imgBg = (ImageView) findViewById(R.id.bg);
        imgPhoto = (ImageView) findViewById(R.id.photo);
        imgQRCode = (ImageView) findViewById(R.id.qrcode);
        imgQRCode.setVisibility(View.INVISIBLE);
        imgWeather = (ImageView) findViewById(R.id.weather);
        txtName = (TextView) findViewById(R.id.name);
        txtBirthday = (TextView) findViewById(R.id.birthday);
        txtTemperature = (TextView) findViewById(R.id.temperature);
        btDateLeft = (TextView) findViewById(R.id.dateLeft);
        btDateLeft.setVisibility(View.INVISIBLE);
        btDateRight = (TextView) findViewById(R.id.dateRight);
        btDateRight.setVisibility(View.INVISIBLE);
        btToday = (TextView) findViewById(R.id.today);
        btToday.setVisibility(View.INVISIBLE);
        btDate = (TextView) findViewById(R.id.date);
        btDate.setText(DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

        // weather
        if (Constants.CURRENT_WEATHER_WX_DN == 1) {
            // CURRENT_WEATHER_WX_DN selects the variant: 1 shows the maximum temperature with the
            // day icon, 0 shows the minimum with the night icon, and any other value shows an
            // unknown icon and a question-mark temperature.
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "\u00b0");
            ImageLoader imageLoader = new ImageLoader(SleepActivity.this);
            // The icon code CURRENT_WEATHER_WX is substituted into a fixed image path and loaded
            // through ImageLoader.
            imageLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "\u00b0");
            ImageLoader imageLoader = new ImageLoader(SleepActivity.this);
            imageLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else {
            imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            txtTemperature.setText("？°");
        }

        // bg
        if (Constants.CURRENT_BABY.bg.equals("")) {
            // An empty bg string means no custom background: a solid color is chosen by sex (1
            // selects the boy color, any other value the girl color) and the image is cleared.
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        } else {
            // With a custom background the color is cleared, so only the loaded image shows.
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader imageLoader = new ImageLoader(SleepActivity.this);
            imageLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }

        // photo
        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);
        // sex 1 selects the boy label; any other value selects the girl label.
        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
        txtBirthday.setText(DateUtility.formatBabyTime(SleepActivity.this, Constants.CURRENT_BABY.birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the three actions registered in onResume. It is active only between onResume and
     * onPause, so broadcasts sent while the screen is paused are missed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyLifeViewSuccess")) {
                if (mSleepListAdapter != null) {
                    // Reload after a sync completes, so the list shows the data it wrote.
                    mSleepListAdapter.refresh();
                }
            } else if (action.equals("BroadcastBabyDailySleepUpdateFail")) {
                Toast.makeText(SleepActivity.this, R.string.toast_baby_daily_sleep_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailySleepUpdateSuccess")) {
                // A successful sleep update starts a baby data sync from the last stored update
                // time for this baby, or 0 if none is stored; that sync's success broadcast then
                // triggers the refresh above.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("baby", Constants.CURRENT_BABY._id);
                data.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
                new BabyLifeViewTask(SleepActivity.this, data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyLifeViewSuccess");
        filter.addAction("BroadcastBabyDailySleepUpdateFail");
        filter.addAction("BroadcastBabyDailySleepUpdateSuccess");
        registerReceiver(receiver, filter);

        // A pending flag triggers one sync on resume and is then cleared, so the sync does not
        // repeat on later resumes.
        if (Constants.UPDATE_FLAG_BABY_LIFE) {
            Log.d(TAG, "Constants.UPDATE_FLAG_BABY_LIFE=true");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("baby", Constants.CURRENT_BABY._id);
            data.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
            new BabyLifeViewTask(SleepActivity.this, data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }

        // An empty user id closes the screen.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the entry animation set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
