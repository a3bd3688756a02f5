/*
 * Shows the current baby's temperature records for the window Constants.CURRENT_NOW_START to
 * CURRENT_NOW_END, under a header with the baby's name, sex, birthday, background, photo and
 * cached weather. onCreate builds the list and the header from shared state in Constants. onResume
 * registers a broadcast receiver and, when Constants.UPDATE_FLAG_BABY_LIFE is set, starts one
 * BabyLifeViewTask sync; onPause unregisters the receiver again. A BroadcastBabyLifeViewSuccess
 * broadcast reloads the list and a temperature update failure shows a toast. A temperature update
 * success starts another BabyLifeViewTask rather than refreshing the list directly.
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

public class TemperatureActivity extends AppCompatActivity {
    private final String TAG = "TemperatureActivity";

    private Toolbar toolbar;
    private ImageView imgBg;
    private ImageView imgPhoto;
    private ImageView imgQRCode;
    private ImageView imgWeather;
    private TextView txtName;
    private TextView txtBirthday;
    private TextView txtTemperature;
    private TextView btDateLeft;
    private TextView btDateRight;
    private TextView btDate;
    private TextView btToday;
    private SharedPreferences pref;

    private ListView mListView;
    /**
     * Created in onCreate and asked to reload by the receiver when a sync succeeds.
     */
    private TemperatureListAdapter mTemperatureListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_temperature);
        // Slides in from the left; onBackPressed plays the matching right-side transition on the
        // way out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.ic_temperature);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //讀取設定檔
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fills the shared status-label array from string resources, indexes 0 and 1. This happens
        // before the adapter is created on the following lines.
        Constants.CURRENT_BABY_DAILY_TEMPERATURE_FEEL = new String[]{
                getString(R.string.lbl_baby_daily_temperature_status_0),
                getString(R.string.lbl_baby_daily_temperature_status_1)
        };

        mListView = (ListView)findViewById(R.id.list);
        mTemperatureListAdapter = new TemperatureListAdapter(this);
        mListView.setAdapter(mTemperatureListAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //開啟新增資料
                startActivity(new Intent(TemperatureActivity.this, TemperatureDataActivity.class));
            }
        });
        //顯示的日期包含現在，才秀新增按紐
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        long now = gregorianCalendar.getTimeInMillis();
        // Both comparisons are strict, so the add button shows only when now lies strictly inside
        // the window. For example, with a window of 1000 to 2000, now at 1500 shows the button and
        // now at 2000 hides it.
        if (Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        // The header is filled once here; onResume does not redraw it.
        reloadBabyData();
    }

    /**
     * Binds the header from Constants.CURRENT_BABY and the cached weather values. It hides the
     * date-navigation arrows, the today button and the QR code, and sets the date label from the
     * start of the displayed window. A sex value of 1 selects the boy label and colour; any other
     * value selects the girl ones.
     */
    private void reloadBabyData() {
        imgBg = (ImageView)findViewById(R.id.bg);
        imgPhoto = (ImageView)findViewById(R.id.photo);
        imgQRCode = (ImageView)findViewById(R.id.qrcode);
        imgQRCode.setVisibility(View.INVISIBLE);
        imgWeather = (ImageView)findViewById(R.id.weather);
        txtName = (TextView)findViewById(R.id.name);
        txtBirthday = (TextView)findViewById(R.id.birthday);
        txtTemperature = (TextView)findViewById(R.id.temperature);
        btDateLeft = (TextView)findViewById(R.id.dateLeft);
        btDateLeft.setVisibility(View.INVISIBLE);
        btDateRight = (TextView)findViewById(R.id.dateRight);
        btDateRight.setVisibility(View.INVISIBLE);
        btToday = (TextView)findViewById(R.id.today);
        btToday.setVisibility(View.INVISIBLE);
        btDate = (TextView)findViewById(R.id.date);
        btDate.setText(DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

        //天氣
        if (Constants.CURRENT_WEATHER_WX_DN==1) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png",Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else if (Constants.CURRENT_WEATHER_WX_DN==0) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png",Constants.CURRENT_WEATHER_WX), imgWeather, false);
        } else {
            imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            txtTemperature.setText("？°");
        }
        //背景
        if (Constants.CURRENT_BABY.bg.equals("")) {
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        } else {
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }
        ImageLoader imgLoader = new ImageLoader(this);
        imgLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

        //姓名/性別
        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b): getString(R.string.lbl_baby_main_sex_g)));
        //生日
        txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow goes through onBackPressed, so it leaves with the same exit
        // animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        super.onPause();
        //關閉廣播事件
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //設定廣播事件
        IntentFilter intentFilter = new IntentFilter();
        // Listens for sync success and for the temperature update's fail and success results.
        // Registered here and removed in onPause, so broadcasts are handled only while the screen
        // is in the foreground.
        intentFilter.addAction("BroadcastBabyLifeViewSuccess");
        intentFilter.addAction("BroadcastBabyDailyTemperatureUpdateFail");
        intentFilter.addAction("BroadcastBabyDailyTemperatureUpdateSuccess");
        registerReceiver(receiver, intentFilter);
        //載入寶寶資料
        if (Constants.UPDATE_FLAG_BABY_LIFE) {
            // UPDATE_FLAG_BABY_LIFE is a one-shot request: one sync starts and the flag is cleared
            // at once, so later resumes skip it until the flag is set again. date is the last sync
            // time stored under pref_updated_baby_life_ plus the baby id, or 0 if none was stored.
            HashMap<String, String> data = new HashMap<>();
            data.put("baby", Constants.CURRENT_BABY._id);
            data.put("date", "" + pref.getLong("pref_updated_baby_life_"+Constants.CURRENT_BABY._id, 0));
            new BabyLifeViewTask(this,
                    data,
                    Constants.CURRENT_BABY._id,
                    false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }
        //沒有登入就回到首頁
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super, so the right-side slide replaces the default exit transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /** 廣播事件 **/
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> data;
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // The action is matched by string against the three actions registered in onResume.
            if (action.equals("BroadcastBabyLifeViewSuccess")) {
                //更新完成資料
                if (mTemperatureListAdapter!=null) {
                    // Reloading is left to the adapter; the null check skips it if no adapter has
                    // been set.
                    mTemperatureListAdapter.refresh();
                }
            } else if (action.equals("BroadcastBabyDailyTemperatureUpdateFail")) {
                //顯示作業失敗
                Toast.makeText(TemperatureActivity.this, R.string.toast_baby_daily_temperature_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyTemperatureUpdateSuccess")) {
                //更新寶寶資料，觸發真正查詢寶寶資料
                data = new HashMap<>();
                // The list is not touched here. A fresh BabyLifeViewTask starts with the stored
                // last-sync date, and the list reloads only when BroadcastBabyLifeViewSuccess
                // arrives.
                data.put("baby", Constants.CURRENT_BABY._id);
                data.put("date", "" + pref.getLong("pref_updated_baby_life_"+Constants.CURRENT_BABY._id, 0));
                new BabyLifeViewTask(TemperatureActivity.this,
                        data,
                        Constants.CURRENT_BABY._id,
                        false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };
}
