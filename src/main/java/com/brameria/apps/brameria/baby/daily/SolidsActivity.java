/*
 * Shows the current baby's solids records for the day window in
 * Constants.CURRENT_NOW_START..CURRENT_NOW_END, through SolidsListAdapter, under a header of baby
 * profile and weather read from global Constants. A broadcast receiver, active only between
 * onResume and onPause, chains the steps. A solids update success starts a BabyLifeViewTask sync,
 * that sync's success refreshes the adapter, and an update failure shows a toast. The add button
 * opens SolidsDataActivity and appears only when the current time lies inside the window. The
 * screen finishes on resume when Constants.CURRENT_USER_ID is empty.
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

public class SolidsActivity extends AppCompatActivity {
    private final String TAG = "SolidsActivity";
    private Toolbar toolbar;
    private SharedPreferences pref;
    private ListView mListView;
    private SolidsListAdapter mSolidsListAdapter;
    private ImageView imgBg, imgQRCode, imgPhoto, imgWeather;
    private TextView txtName, txtBirthday, txtTemperature, btDateLeft, btDateRight, btToday, btDate;
    /**
     * Runs on the main thread, so it can touch the adapter and show toasts directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            if (action.equals("BroadcastBabyLifeViewSuccess")) {
                if (mSolidsListAdapter != null) {
                    mSolidsListAdapter.refresh();
                }
            } else if (action.equals("BroadcastBabyDailySolidsUpdateFail")) {
                Toast.makeText(SolidsActivity.this, R.string.toast_baby_daily_solids_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailySolidsUpdateSuccess")) {
                HashMap<String, String> data = new HashMap<>();
                data.put("baby", Constants.CURRENT_BABY._id);
                // The sync is sent this baby's last stored update time, kept under a per-baby
                // preference key. It is 0 when nothing has been stored.
                data.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
                new BabyLifeViewTask(SolidsActivity.this, data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_solids);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_solids);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fills the shared three-entry label array, indexes 0 to 2, from resources in the current
        // locale. It is filled before the adapter is created.
        Constants.CURRENT_BABY_DAILY_SOLIDS_FEEL = new String[]{
                getString(R.string.lbl_baby_daily_solids_feel_0),
                getString(R.string.lbl_baby_daily_solids_feel_1),
                getString(R.string.lbl_baby_daily_solids_feel_2)};

        mListView = (ListView) findViewById(R.id.list);
        mSolidsListAdapter = new SolidsListAdapter(this);
        mListView.setAdapter(mSolidsListAdapter);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SolidsActivity.this, SolidsDataActivity.class);
                startActivity(intent);
            }
        });

        // Both comparisons are strict. A window that has already ended, such as a past day, hides
        // the button, and so does a current time exactly at either bound.
        long now = new GregorianCalendar().getTimeInMillis();

        if (Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        reloadBabyData();
    }

    /**
     * Only the current day is shown here, so the date navigation controls and QR code are hidden
     * and only the date label is filled.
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
        // A WX_DN of 1 shows the maximum temperature with a day icon, 0 shows the minimum with a
        // night icon, and any other value shows the unknown icon and a question mark. The weather
        // code is inserted into the icon URL.
        if (Constants.CURRENT_WEATHER_WX_DN == 1) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "\u00B0");
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "\u00B0");
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else {
            imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            txtTemperature.setText("？\u00B0");
        }

        // An empty background URL gives a solid color chosen by sex, where 1 uses the boy color
        // and any other value the girl color. Otherwise the image is loaded over a transparent
        // background.
        if (Constants.CURRENT_BABY.bg.equals("")) {
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        } else {
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }

        ImageLoader loader = new ImageLoader(this);
        loader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

        // A sex of 1 gets the boy label and any other value the girl label, the same split as the
        // background color.
        txtName.setText(Constants.CURRENT_BABY.name + " / " + ((Constants.CURRENT_BABY.sex == 1) ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
        txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;

        int id = item.getItemId();
        // The Up arrow goes through onBackPressed so it uses the same right-slide exit animation.
        if (id == android.R.id.home) {
            onBackPressed();
            r = true;
        } else {
            r = super.onOptionsItemSelected(item);
        }

        return r;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyLifeViewSuccess");
        filter.addAction("BroadcastBabyDailySolidsUpdateFail");
        filter.addAction("BroadcastBabyDailySolidsUpdateSuccess");
        registerReceiver(receiver, filter);
        // The flag works as a one-shot request: a sync starts and the flag is cleared, so later
        // resumes do not repeat it until the flag is set again.
        if (Constants.UPDATE_FLAG_BABY_LIFE) {
            Log.d(TAG, "Constants.UPDATE_FLAG_BABY_LIFE=true");
            HashMap<String, String> data = new HashMap<>();
            data.put("baby", Constants.CURRENT_BABY._id);
            data.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
            new BabyLifeViewTask(SolidsActivity.this, data, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }
        // The receiver is already registered at this point, and the onPause that follows finish
        // unregisters it.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the back action so the exit slides right, mirroring the left-slide entry
        // set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
