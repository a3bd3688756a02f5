/*
 * Shows the current baby's poo records for the day starting at Constants.CURRENT_NOW_START, under
 * a header filled from shared static state in Constants (baby profile, weather, date). onCreate
 * fills the feel-label cache that the data screen and its adapter read, builds the list and
 * header, and shows the add button only while the present time falls inside the displayed day's
 * range. A receiver registered in onResume and removed in onPause reacts to broadcasts. A poo
 * update success reruns BabyLifeViewTask, a baby-life view success refreshes the list adapter, and
 * an update failure shows a toast. onResume also reruns that task once whenever
 * Constants.UPDATE_FLAG_BABY_LIFE is set.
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

public class PooActivity extends AppCompatActivity
{
    private final String TAG = "PooActivity";

    private Toolbar toolbar;
    private ListView mListView;
    private PooListAdapter mPooListAdapter;
    private ImageView imgBg;
    private ImageView imgPhoto;
    private ImageView imgQRCode;
    private ImageView imgWeather;
    private TextView btToday;
    private TextView btDateLeft;
    private TextView btDateRight;
    private TextView btDate;
    private TextView txtName;
    private TextView txtBirthday;
    private TextView txtTemperature;
    private SharedPreferences pref;
    /**
     * Dispatches on the intent action; only the three actions added to the filter in onResume
     * reach it, and only between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);

            if (action.equals("BroadcastBabyLifeViewSuccess"))
            {
                if (mPooListAdapter != null)
                {
                    mPooListAdapter.refresh();
                }
            }
            else if (action.equals("BroadcastBabyDailyPooUpdateFail"))
            {
                Toast.makeText(PooActivity.this, R.string.toast_baby_daily_poo_update_fail, Toast.LENGTH_SHORT).show();
            }
            else if (action.equals("BroadcastBabyDailyPooUpdateSuccess"))
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("baby", Constants.CURRENT_BABY._id);
                // The date sent is this baby's last stored baby-life update time from preferences,
                // as a decimal string, or "0" when none was saved; onResume builds the same two
                // parameters.
                params.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));

                // The thread pool executor lets the task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                new BabyLifeViewTask(PooActivity.this, params, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_daily_poo);

        // Slide-in animation on entry; onBackPressed plays the matching right-side animation on
        // exit.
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

        //初始化Cache
        Constants.CURRENT_BABY_DAILY_POO_FEEL = new String[]{
                getString(R.string.lbl_baby_daily_poo_status_0),
                getString(R.string.lbl_baby_daily_poo_status_1),
                getString(R.string.lbl_baby_daily_poo_status_2),
                getString(R.string.lbl_baby_daily_poo_status_3)};

        // The four-entry label array filled just above (indexes 0 to 3) is read by
        // PooDataStatusAdapter to build one selectable row per entry, and by PooDataActivity to
        // turn a stored feel number back into a label.
        mListView = (ListView) findViewById(R.id.list);
        mPooListAdapter = new PooListAdapter(this);
        mListView.setAdapter(mPooListAdapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(PooActivity.this, PooDataActivity.class);
                startActivity(intent);
            }
        });

        // The add button shows only when now lies strictly between CURRENT_NOW_START and
        // CURRENT_NOW_END; for example, if the end is a day after the start and now is an hour
        // after the start it is visible, while at exactly the start or end it is hidden.
        long now = new GregorianCalendar().getTimeInMillis();
        if (Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now)
        {
            fab.setVisibility(View.VISIBLE);
        }
        else
        {
            fab.setVisibility(View.GONE);
        }

        reloadBabyData();
    }

    /**
     * Binds the header views and fills them only from Constants, so it has no other inputs; the
     * date arrows and today button are hidden, leaving this screen fixed on the one day shown in
     * btDate.
     */
    private void reloadBabyData()
    {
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

        // The day/night flag picks the branch: 1 shows the maximum temperature with an icon from
        // the day set, 0 the minimum with one from the night set, and any other value an unknown
        // icon and a question mark.
        if (Constants.CURRENT_WEATHER_WX_DN == 1)
        {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
            ImageLoader mImageLoader = new ImageLoader(PooActivity.this);
            mImageLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        }
        else if (Constants.CURRENT_WEATHER_WX_DN == 0)
        {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
            ImageLoader mImageLoader = new ImageLoader(PooActivity.this);
            mImageLoader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
        }
        else
        {
            imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            txtTemperature.setText("？°");
        }

        //背景
        if (Constants.CURRENT_BABY.bg.equals(""))
        {
            // An empty bg means no background image, so a solid color is used, the boy color for
            // sex 1 and the girl color for any other value, with the image set transparent so only
            // the color shows.
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
            imgBg.setImageResource(android.R.color.transparent);
        }
        else
        {
            // A non-empty bg is handed to ImageLoader as the image location, and the background
            // color is made transparent behind it.
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader mImageLoader = new ImageLoader(PooActivity.this);
            mImageLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }

        //頭貼
        ImageLoader mImageLoader = new ImageLoader(PooActivity.this);
        mImageLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

        //暱稱、性別
        txtName.setText(Constants.CURRENT_BABY.name + " / " + (Constants.CURRENT_BABY.sex == 1 ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));

        //出生日期
        txtBirthday.setText(DateUtility.formatBabyTime(PooActivity.this, Constants.CURRENT_BABY.birthday));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bReturn = false;
        int id = item.getItemId();

        // The toolbar Up arrow goes through onBackPressed so it gets the same exit animation as
        // the back key.
        if (id == android.R.id.home)
        {
            onBackPressed();
            bReturn = true;
        }
        else
        {
            bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }

    @Override
    public void onPause()
    {
        // Removes the receiver added in onResume; the two calls stay paired, since unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        super.onPause();

        //取消receiver
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume()");

        //設定receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BroadcastBabyLifeViewSuccess");
        intentFilter.addAction("BroadcastBabyDailyPooUpdateFail");
        intentFilter.addAction("BroadcastBabyDailyPooUpdateSuccess");
        registerReceiver(receiver, intentFilter);

        // PooDataActivity sets this flag after a successful insert or update; clearing it right
        // after starting the task means the next resume does not reload again unless a new save
        // sets it.
        if (Constants.UPDATE_FLAG_BABY_LIFE)
        {
            Log.d(TAG, "Constants.UPDATE_FLAG_BABY_LIFE=true");
            HashMap<String, String> params = new HashMap<>();
            params.put("baby", Constants.CURRENT_BABY._id);
            params.put("date", "" + pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));

            new BabyLifeViewTask(PooActivity.this, params, Constants.CURRENT_BABY._id, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }

        // With no current user id the screen closes instead of showing data.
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
