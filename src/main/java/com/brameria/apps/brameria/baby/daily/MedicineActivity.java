/*
 * Shows the current baby's header (background, photo, name and sex, age, weather and the date)
 * above a medicine list backed by MedicineListAdapter. The day window, baby, user and weather all
 * come from static fields in Constants. While resumed, a broadcast receiver is registered. A
 * pending baby-life update flag, or a successful medicine update, starts BabyLifeViewTask, and
 * that task's success broadcast makes the adapter re-query. The floating button opens
 * MedicineDataActivity and is shown only when the displayed day contains the current time.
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

public class MedicineActivity extends AppCompatActivity {

	// Debugging
	private final String TAG = "MedicineActivity";

	private Toolbar toolbar;
	private ImageView imgBg, imgPhoto, imgQRCode, imgWeather;
	private TextView txtName, txtBirthday, txtTemperature;
    private TextView btDateLeft, btDateRight, btToday;
	private TextView btDate;

	private SharedPreferences pref;
	private ListView mListView;
	private MedicineListAdapter mMedicineListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_baby_daily_medicine);

		// Slides in from the left; onBackPressed plays the matching right-hand transition when
		// leaving.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setLogo(R.drawable.ic_medicine);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Rebuilt on every onCreate from string resources as a two-entry label array held in
		// shared Constants.
		Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL = new String[2];
		Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[0] = getString(R.string.lbl_baby_daily_medicine_status_0);
		Constants.CURRENT_BABY_DAILY_MEDICINE_FEEL[1] = getString(R.string.lbl_baby_daily_medicine_status_1);
		
		mListView = ListView.class.cast(findViewById(R.id.list));
		mMedicineListAdapter = new MedicineListAdapter(MedicineActivity.this);
		mListView.setAdapter(mMedicineListAdapter);
		
		/* Add onClick Listeners */
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent();
				it.setClass(MedicineActivity.this, MedicineDataActivity.class);
				startActivity(it);
			}
		});
		// Show the add button only while the shown day includes now
		long now = new GregorianCalendar().getTimeInMillis();
		// Both bounds are strict, so a time exactly equal to CURRENT_NOW_START or CURRENT_NOW_END
		// hides the button.
		if (Constants.CURRENT_NOW_START < now && Constants.CURRENT_NOW_END > now) {
			fab.setVisibility(View.VISIBLE);
		} else {
			fab.setVisibility(View.GONE);
		}

		reloadBabyData();
	}
	
	/**
	 * Binds the header views. The QR code and the previous, next and today date controls are
	 * hidden, leaving only the date label for CURRENT_NOW_START.
	 */
	private void reloadBabyData(){
		imgBg = (ImageView) findViewById(R.id.bg);
		imgPhoto = (ImageView) findViewById(R.id.photo);
		imgQRCode = (ImageView) findViewById(R.id.qrcode);
		imgWeather = (ImageView) findViewById(R.id.weather);
		txtName = (TextView) findViewById(R.id.name);
		txtBirthday = (TextView) findViewById(R.id.birthday);
		txtTemperature = (TextView) findViewById(R.id.temperature);

		imgQRCode.setVisibility(View.INVISIBLE);

		btDateLeft = (TextView) findViewById(R.id.dateLeft);
		btDateLeft.setVisibility(View.INVISIBLE);

		btDateRight = (TextView) findViewById(R.id.dateRight);
		btDateRight.setVisibility(View.INVISIBLE);

		btToday = (TextView) findViewById(R.id.today);
		btToday.setVisibility(View.INVISIBLE);

		btDate = (TextView) findViewById(R.id.date);
		btDate.setText(DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

		// A flag of 1 shows the day icon with the maximum temperature, and 0 shows the night icon
		// with the minimum. Any other value falls back to the unknown-weather icon and a
		// placeholder temperature.
		if (Constants.CURRENT_WEATHER_WX_DN == 1) {
            txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
            ImageLoader imgloader = new ImageLoader(this);
            // The weather code in CURRENT_WEATHER_WX is inserted into the day icon path to form
            // the image URL.
            imgloader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png",
					Constants.CURRENT_WEATHER_WX), imgWeather, false);
        }
        else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
			txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
            ImageLoader imgloader = new ImageLoader(this);
            imgloader.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png",
                Constants.CURRENT_WEATHER_WX), imgWeather, false);
        }
        else {
			imgWeather.setImageResource(R.drawable.ic_weather_unknown);
			txtTemperature.setText("？°");
        }

        // An empty bg gives a solid color chosen by sex (1 is the boy color, anything else the
        // girl color) with the image cleared. Otherwise the background is made transparent and the
        // bg image is loaded.
        if(Constants.CURRENT_BABY.bg.equals("")) {
            imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex == 1 ? R.color.colorBoyBg : R.color.colorGirlBg);
			imgBg.setImageResource(android.R.color.transparent);
        } else {
            imgBg.setBackgroundResource(android.R.color.transparent);
            ImageLoader imgloader = new ImageLoader(this);
            imgloader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
        }

            ImageLoader imgloader = new ImageLoader(this);
            imgloader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

		// Sex 1 shows the boy label; any other value shows the girl label.
		txtName.setText(Constants.CURRENT_BABY.name + " / " + ((Constants.CURRENT_BABY.sex == 1) ? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
		String dayForOld = DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday);
		txtBirthday.setText(dayForOld);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
			break;
		}
		return isReturn;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registration in onResume, so broadcasts are handled only while this
		// screen is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// An empty current user id closes the screen.
		if(Constants.CURRENT_USER_ID.equals("")) finish();

		IntentFilter filter = new IntentFilter();
        filter.addAction("BroadcastBabyLifeViewSuccess");
		filter.addAction("BroadcastBabyDailyMedicineUpdateFail");
		filter.addAction("BroadcastBabyDailyMedicineUpdateSuccess");

		registerReceiver(receiver, filter);

		// The flag is reset right after the task starts, so one set flag triggers a single sync.
		if (Constants.UPDATE_FLAG_BABY_LIFE) {

			Log.d(TAG, "Constants.UPDATE_FLAG_BABY_LIFE=true");

			// Http Args
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("baby", Constants.CURRENT_BABY._id);
			// The date argument is the last-update time stored for this baby, for example under
			// pref_updated_baby_life_ followed by the baby id, and is 0 when none has been saved.
			args.put("date", pref.getLong("pref_updated_baby_life_" + Constants.CURRENT_BABY._id, 0) + "");
			BabyLifeViewTask mBabyLifeViewTask = new BabyLifeViewTask(this, args, Constants.CURRENT_BABY._id, false);
			mBabyLifeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			Constants.UPDATE_FLAG_BABY_LIFE = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action="+action);
			if (action.equals("BroadcastBabyLifeViewSuccess")) {
				// A finished baby-life sync makes the adapter re-query the medicine rows for the
				// day.
				if (mMedicineListAdapter != null) mMedicineListAdapter.refresh();
			}else if(action.equals("BroadcastBabyDailyMedicineUpdateFail")){
				Toast.makeText(MedicineActivity.this, R.string.toast_baby_daily_medicine_update_fail, Toast.LENGTH_SHORT).show();
			}else if(action.equals("BroadcastBabyDailyMedicineUpdateSuccess")){
				// A successful medicine update starts the same sync as onResume, and its success
				// broadcast then refreshes the list through the branch above.
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("baby", Constants.CURRENT_BABY._id);
				args.put("date", pref.getLong("pref_updated_baby_life_"+Constants.CURRENT_BABY._id, 0)+"");
				BabyLifeViewTask mBabyLifeViewTask = new BabyLifeViewTask(MedicineActivity.this, args, Constants.CURRENT_BABY._id, false);
				mBabyLifeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};
}
