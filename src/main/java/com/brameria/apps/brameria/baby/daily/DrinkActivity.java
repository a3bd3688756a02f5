/*
 * Shows one baby's drink log for the time window held in Constants, with a header of the baby's
 * photo, name, birthday and weather above a list filled by DrinkListAdapter. A floating button
 * opens DrinkDataActivity to add an entry. When that screen saves successfully it sets
 * Constants.UPDATE_FLAG_BABY_LIFE, and onResume here then runs BabyLifeViewTask once and clears
 * the flag. A broadcast receiver is registered in onResume and removed in onPause; it refreshes
 * the list when that task reports success. The feel labels must be stored in Constants in onCreate
 * before DrinkDataActivity reads them.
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

public class DrinkActivity extends AppCompatActivity {

    private final String TAG = DrinkActivity.class.getSimpleName();

    private Toolbar toolbar;
    private SharedPreferences pref;
    private ListView mListView;
    private DrinkListAdapter mDrinkListAdapter;
    /**
     * Header views, bound and filled in reloadBabyData.
     */
    private ImageView imgBg, imgPhoto, imgQRCode, imgWeather;
    private TextView txtName, txtBirthday, txtTemperature;
    /**
     * The previous, next and today controls are hidden in reloadBabyData; only the date label is
     * used.
     */
    private TextView btDateLeft, btDateRight, btToday, btDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_baby_daily_drink);
        // Slide-in transition; onBackPressed plays the matching slide-out.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setLogo(R.drawable.ic_drink);
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);//要加這行 home as up 才會顯示
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The feel labels are shared through Constants so DrinkDataActivity and its feel adapter
        // can build their options and map a stored feel index to its label. Index 0 is the default
        // choice there.
        Constants.CURRENT_BABY_DAILY_DRINK_FEEL = new String[]{
                this.getString(R.string.lbl_baby_daily_drink_feel_0),
                this.getString(R.string.lbl_baby_daily_drink_feel_1),
                this.getString(R.string.lbl_baby_daily_drink_feel_2)
        };
        this.mListView = (ListView) this.findViewById(R.id.list);
        this.mDrinkListAdapter = new DrinkListAdapter(this);
        this.mListView.setAdapter(this.mDrinkListAdapter);
        FloatingActionButton fab = (FloatingActionButton) this.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrinkActivity.this.startActivity(new Intent(DrinkActivity.this, DrinkDataActivity.class));
            }
        });
        // The add button appears only when the current moment lies strictly between
        // CURRENT_NOW_START and CURRENT_NOW_END, so entries can be added only while the shown
        // window contains now. At exactly either bound the button stays hidden.
        long now = new GregorianCalendar().getTimeInMillis();
        if ((Constants.CURRENT_NOW_START < now) && (Constants.CURRENT_NOW_END > now)) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        this.reloadBabyData();
    }

    /**
     * Binds the header views and fills them only from Constants.CURRENT_BABY and the cached
     * weather fields. Because it needs no loaded data, onCreate can call it right away.
     */
    private void reloadBabyData() {
        this.imgBg = (ImageView) this.findViewById(R.id.bg);
        this.imgPhoto = (ImageView) this.findViewById(R.id.photo);
        this.imgQRCode = (ImageView) this.findViewById(R.id.qrcode);
        this.imgQRCode.setVisibility(View.INVISIBLE);
        this.imgWeather = (ImageView) this.findViewById(R.id.weather);
        this.txtName = (TextView) this.findViewById(R.id.name);
        this.txtBirthday = (TextView) this.findViewById(R.id.birthday);
        this.txtTemperature = (TextView) this.findViewById(R.id.temperature);
        this.btDateLeft = (TextView) this.findViewById(R.id.dateLeft);
        // Hiding the previous, next and today controls fixes this screen to a single day.
        this.btDateLeft.setVisibility(View.INVISIBLE);
        this.btDateRight = (TextView) this.findViewById(R.id.dateRight);
        this.btDateRight.setVisibility(View.INVISIBLE);
        this.btToday = (TextView) this.findViewById(R.id.today);
        this.btToday.setVisibility(View.INVISIBLE);
        this.btDate = (TextView) this.findViewById(R.id.date);
        // The header date shows the start of the current window.
        this.btDate.setText(DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

        // CURRENT_WEATHER_WX_DN picks the day set (1) or night set (0) of icons and pairs it with
        // the maximum or minimum temperature. Any other value shows the unknown icon and a
        // question-mark temperature.
        if (Constants.CURRENT_WEATHER_WX_DN == 1) {
            this.txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
            ImageLoader loader = new ImageLoader(this);
            // The icon code in CURRENT_WEATHER_WX fills the placeholder of the remote icon path.
            loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), this.imgWeather, false);
        } else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
            this.txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), this.imgWeather, false);
        } else {
            this.imgWeather.setImageResource(R.drawable.ic_weather_unknown);
            this.txtTemperature.setText("？°");
        }
        // An empty background path falls back to a solid color chosen by sex, where 1 means boy
        // and any other value girl. Setting the image to transparent clears a picture left from an
        // earlier load.
        if (Constants.CURRENT_BABY.bg.equals("")) {
            this.imgBg.setBackgroundResource((Constants.CURRENT_BABY.sex == 1) ? R.color.colorBoyBg : R.color.colorGirlBg);
            this.imgBg.setImageResource(android.R.color.transparent);
        } else {
            // The background color is cleared so only the loaded picture shows.
            this.imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader loader = new ImageLoader(this);
            loader.DisplayImage(Constants.CURRENT_BABY.bg, this.imgBg, false);
        }
        ImageLoader loader = new ImageLoader(this);
        loader.DisplayImage(Constants.CURRENT_BABY.photo, this.imgPhoto, true);
        // Shows the name, then " / ", then the boy or girl label, using the same sex rule as the
        // background.
        this.txtName.setText(Constants.CURRENT_BABY.name + " / " + ((Constants.CURRENT_BABY.sex == 1) ? this.getString(R.string.lbl_baby_main_sex_b) : this.getString(R.string.lbl_baby_main_sex_g)));
        this.txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
    }

    /**
     * Reacts to results from background tasks; it only receives them between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action=" + action);
            // A finished BabyLifeViewTask means fresh data is stored, so the list re-reads it.
            if (action.equals("BroadcastBabyLifeViewSuccess")) {
                if (DrinkActivity.this.mDrinkListAdapter != null) {
                    DrinkActivity.this.mDrinkListAdapter.refresh();
                }
            } else if (action.equals("BroadcastBabyDailyDrinkUpdateFail")) {
                Toast.makeText(DrinkActivity.this, R.string.toast_baby_daily_drink_update_fail, Toast.LENGTH_SHORT).show();
            } else if (action.equals("BroadcastBabyDailyDrinkUpdateSuccess")) {
                HashMap<String, String> data = new HashMap<>();
                data.put("baby", Constants.CURRENT_BABY._id);
                // The stamp is stored per baby under pref_updated_baby_life_ plus the id. It is 0
                // when never stored and is sent as text.
                data.put("date", "" + DrinkActivity.this.pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
                (new BabyLifeViewTask(DrinkActivity.this, data, Constants.CURRENT_BABY._id, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b_return = true;
        // The toolbar arrow is routed through onBackPressed so the slide-out transition plays
        // there too.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else {
            b_return = super.onOptionsItemSelected(item);
        }
        return b_return;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("BroadcastBabyLifeViewSuccess");
        mIntentFilter.addAction("BroadcastBabyDailyDrinkUpdateFail");
        mIntentFilter.addAction("BroadcastBabyDailyDrinkUpdateSuccess");
        this.registerReceiver(this.receiver, mIntentFilter);
        // DrinkDataActivity sets this flag after a save. Fetching once here and then clearing the
        // flag keeps the fetch from repeating on every resume.
        if (Constants.UPDATE_FLAG_BABY_LIFE) {
            HashMap<String, String> data = new HashMap<>();
            data.put("baby", Constants.CURRENT_BABY._id);
            data.put("date", "" + this.pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0));
            (new BabyLifeViewTask(DrinkActivity.this, data, Constants.CURRENT_BABY._id, false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Constants.UPDATE_FLAG_BABY_LIFE = false;
        }
        // An empty user id means nobody is signed in, so the screen closes.
        if (Constants.CURRENT_USER_ID.equals("")) this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse slide, matching the one in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
