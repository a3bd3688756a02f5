/*
 * Shows one day's list of activity records for the current baby, under a header filled from shared
 * static state in Constants: name, sex, birthday, background, photo and the current weather.
 * onCreate sets up the toolbar, fills the feel icon tables in Constants, binds ActivityListAdapter
 * to the list, and shows the add button only while the current time lies between CURRENT_NOW_START
 * and CURRENT_NOW_END. The add button opens ActivityDataActivity. A save on that screen sets
 * Constants.UPDATE_FLAG_BABY_LIFE, and onResume here then starts BabyLifeViewTask to fetch changes
 * since the stored timestamp. A receiver, registered only between onResume and onPause, refreshes
 * the adapter or shows a toast.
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

public class ActivityActivity extends AppCompatActivity {

    private final String TAG = "ActivityActivity";
    private SharedPreferences pref;

    private Toolbar toolbar;
    private ImageView imgBg;
    private ImageView imgPhoto;
    private ImageView imgQRCode;
    private TextView txtName;
    private TextView txtBirthday;
    private ImageView imgWeather;
    private TextView txtTemperature;

    /**
     * Date controls; in this screen reloadBabyData hides the arrows and the today button, so only
     * the date label is used.
     */
    private TextView btDateLeft;
    private TextView btDateRight;
    private TextView btToday;
    private TextView btDate;

    private ListView mListView;
    private ActivityListAdapter mActivityListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_activity);
        // Slide-in pair; onBackPressed plays the matching slide-out.
        this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        pref = PreferenceManager.getDefaultSharedPreferences(ActivityActivity.this);

        // Each table has five drawables, one per feel index 0 to 4. They are assigned before the
        // adapter is created below, so code that reads them from Constants finds them filled.
        Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED_SMALL = new Integer[] {R.drawable.ic_behavior_small_0_p, R.drawable.ic_behavior_small_1_p, R.drawable.ic_behavior_small_2_p, R.drawable.ic_behavior_small_3_p, R.drawable.ic_behavior_small_4_p};
        Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_SELECTED = new Integer[] {R.drawable.ic_behavior_0_p, R.drawable.ic_behavior_1_p, R.drawable.ic_behavior_2_p, R.drawable.ic_behavior_3_p, R.drawable.ic_behavior_4_p};
        Constants.CURRENT_BABY_DAILY_ACTIVITY_FEEL_NOSELECT = new Integer[] {R.drawable.ic_behavior_0_n, R.drawable.ic_behavior_1_n, R.drawable.ic_behavior_2_n, R.drawable.ic_behavior_3_n, R.drawable.ic_behavior_4_n};

        mListView = (ListView) findViewById(R.id.list);
        mActivityListAdapter = new ActivityListAdapter(this);
        mListView.setAdapter(mActivityListAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityActivity.this, ActivityDataActivity.class));
            }
        });

        // Both bounds are strict. With a window covering the whole of the shown day, the button
        // appears while now is inside that day and is hidden when an earlier or later day is
        // shown, so new records can only be added for the current day.
        long now = new GregorianCalendar().getTimeInMillis();
        if ((Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now)) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        // Fills the header once the list and button are set up.
        this.reloadBabyData();
    }

    /**
     * Looks up the header views and fills them from Constants. It does no fetching of its own;
     * only ImageLoader loads the remote pictures.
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
        // The label shows the day that starts at CURRENT_NOW_START, the same day the add button is
        // tied to.
        btDate.setText(DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

        // CURRENT_WEATHER_WX_DN picks the case: 1 shows the maximum temperature and the day icon,
        // 0 shows the minimum and the night icon. Any other value shows the unknown icon and a
        // question mark, so the header never shows a stale reading.
        if (Constants.CURRENT_WEATHER_WX_DN == 1) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
            ImageLoader imgLoader = new ImageLoader(this);
            // The weather code CURRENT_WEATHER_WX fills the %s of the image path.
            imgLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else {
            imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            txtTemperature.setText("？°");
        }

        // An empty bg string means no picture, so a solid colour is chosen by sex (1 gives the boy
        // colour, anything else the girl colour).
        if (Constants.CURRENT_BABY.bg.equals("")) {
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            // A transparent image clears any picture drawn earlier, so the colour shows through.
            imgBg.setImageResource(android.R.color.transparent);
        } else {
            // The background colour is cleared so it does not show behind the loaded picture.
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }

        ImageLoader imgLoader = new ImageLoader(this);
        imgLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);
        // As in the background case, sex 1 gives the boy label and every other value gives the
        // girl label.
        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
        txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it plays the same exit animation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listens for the life-view and update results while the screen is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            Log.d(TAG, "action=" + action);

            // New life data has arrived, so the list redraws from it.
            if (action.equals("BroadcastBabyLifeViewSuccess")) {
                if (mActivityListAdapter != null)
                    mActivityListAdapter.refresh();
            } else if (action.equals("BroadcastBabyDailyActivityUpdateFail")) {
                Toast.makeText(ActivityActivity.this, R.string.toast_baby_daily_activity_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyActivityUpdateSuccess")) {
                // After an update succeeds, the life data is fetched again. The date parameter is
                // the per-baby timestamp stored under a key such as "pref_updated_baby_life_42"
                // for baby id "42", or 0 if none was stored.
                HashMap<String, String> url_params = new HashMap<String, String>();
                url_params.put("baby", Constants.CURRENT_BABY._id);
                url_params.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
                new BabyLifeViewTask(ActivityActivity.this, url_params, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while visible.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyLifeViewSuccess");
        filter.addAction("BroadcastBabyDailyActivityUpdateFail");
        filter.addAction("BroadcastBabyDailyActivityUpdateSuccess");
        registerReceiver(receiver, filter);
        // The flag is set by the data screen after a save. It is cleared right after the fetch
        // starts, so later resumes do not fetch again.
        if (Constants.UPDATE_FLAG_BABY_LIFE) {
            Log.d(TAG, "Constants.UPDATE_FLAG_BABY_LIFE=true");
            HashMap<String, String> url_params = new HashMap<String, String>();
            url_params.put("baby", Constants.CURRENT_BABY._id);
            url_params.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
            new BabyLifeViewTask(ActivityActivity.this, url_params, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }
        // An empty user id means no user is signed in, so the screen closes.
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
