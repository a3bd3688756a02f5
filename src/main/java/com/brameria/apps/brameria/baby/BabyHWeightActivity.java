/*
 * Hosts the baby height and weight pages in a two-page ViewPager, with tab buttons and a button
 * that opens BabyHWeightDataActivity. An HWeightViewTask for the current baby starts in onCreate,
 * again on resume when Constants.UPDATE_FLAG_BABY_HWEIGHT is set, and after each update-success
 * broadcast. Each start sends the stored per-baby update time. The receiver is registered on
 * resume and removed on pause, and it turns view and update failures into toasts. Swipes and
 * button taps both reach onPageSelected, which calls changeToolbar to keep the buttons and title
 * matching the page.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.task.HWeightViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;

import java.util.HashMap;

public class BabyHWeightActivity extends AppCompatActivity {

	private final String TAG = "BabyHWeightActivity";
	private Toolbar toolbar;

	/**
	 * These indexes match the order of FRAGMENT_LIST and the positions in getItem.
	 */
	private final int FRAGMENT_HEIGHT = 0;
	private final int FRAGMENT_WEIGHT = 1;

	private SharedPreferences pref;

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;

	private TextView btHeight, btWeight;

	/**
	 * Title string ids; the length sets the page count, so valid positions are 0 and 1.
	 */
	private final int[] 			FRAGMENT_LIST = {
            R.string.tabs_baby_height,
			R.string.tabs_baby_weight };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_hweight);
		// The entry animation; onBackPressed plays the matching right-hand pair on exit.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Thread.currentThread();
		// Installs CrashHandler for every thread in the process that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
    	mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    	mViewPager = (ViewPager) findViewById(R.id.pager);
    	mViewPager.setAdapter(mSectionsPagerAdapter);
    	// Only onPageSelected acts, whether the page changed by a swipe or by a button.
    	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "page selected "+position);
				changeToolbar(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		btHeight = (TextView) findViewById(R.id.btHeight);
		btHeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls smoothly to the height page, and onPageSelected then updates the
				// toolbar.
				mViewPager.setCurrentItem(0, true);
			}
		});
		btWeight = (TextView) findViewById(R.id.btWeight);
		btWeight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1, true);
			}
		});

	    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
	    fab.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	    		startActivity(new Intent(BabyHWeightActivity.this, BabyHWeightDataActivity.class));
	        }
	    });

		// The first fetch at creation; a missing key reads as 0 and is sent as "0".
		HashMap<String, String> data = new HashMap<>();
		data.put("baby", Constants.CURRENT_BABY._id);
		data.put("date", pref.getLong("pref_updated_hweight_" + Constants.CURRENT_BABY._id, 0) + "");
		new HWeightViewTask(BabyHWeightActivity.this, data, Constants.CURRENT_BABY._id, false)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void changeToolbar(int position) {
		// Indexes FRAGMENT_LIST, so any position outside 0 and 1 throws.
		setTitle(getString(FRAGMENT_LIST[position]));
		
		switch (position) {
		// The selected button gets its _p icon and its own colour, and the other gets its _n icon
		// and the platform tab text colour.
		case FRAGMENT_HEIGHT:
			btHeight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_height_p, 0, 0);
			btWeight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_weight_n, 0, 0);
			btHeight.setTextColor(ContextCompat.getColor(this, R.color.colorToolHeight));
			btWeight.setTextColor(ContextCompat.getColor(this, android.R.color.tab_indicator_text));
			break;
		case FRAGMENT_WEIGHT:
			btHeight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_height_n, 0, 0);
			btWeight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_action_weight_p, 0, 0);
			btHeight.setTextColor(ContextCompat.getColor(this, android.R.color.tab_indicator_text));
			btWeight.setTextColor(ContextCompat.getColor(this, R.color.colorToolWeight));
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls this only when it has no fragment for the position yet.
			if( position == 0 ) {
				return BabyHeightFragment.newInstance();
			} else if( position == 1 ) {
				return BabyWeightFragment.newInstance();
			}

			// Any position other than the two known ones gets a blank fragment.
			return new Fragment();
		}
		
		@Override
		public int getCount() {
			return FRAGMENT_LIST.length;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Makes each notifyDataSetChanged treat every page as removed and added again.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept rather than destroyed
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(FRAGMENT_LIST[position]);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Mirrors onResume, so broadcasts arrive only while the activity is in the foreground and
		// each registration has one matching removal.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume()");
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastBabyHWeightViewSuccess");
		filter.addAction("BroadcastBabyHWeightViewFail");
		filter.addAction("BroadcastBabyHWeightUpdateFail");
		filter.addAction("BroadcastBabyHWeightUpdateSuccess");
		registerReceiver(receiver, filter);
		
		// The flag is cleared after the task starts, so one set of the flag gives one fetch; if it
		// is set at launch, onCreate and this block each start a task.
		if (Constants.UPDATE_FLAG_BABY_HWEIGHT) {
			HashMap<String, String> data = new HashMap<>();
			data.put("baby", Constants.CURRENT_BABY._id);
			data.put("date", pref.getLong("pref_updated_hweight_" + Constants.CURRENT_BABY._id, 0) + "");
			new HWeightViewTask(BabyHWeightActivity.this, data, Constants.CURRENT_BABY._id, false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			Constants.UPDATE_FLAG_BABY_HWEIGHT = false;
		}

        // With an empty current user id the activity closes; the receiver is already registered,
        // and onPause removes it during finishing.
        if (Constants.CURRENT_USER_ID.equals("")) {
            finish();
        }
	}
	
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);
			
			// A view success has no action here.
			if (action.equals("BroadcastBabyHWeightViewSuccess")) {
				
			} else if (action.equals("BroadcastBabyHWeightViewFail")) {
				Toast toast = Toast.makeText(BabyHWeightActivity.this, R.string.toast_baby_daily_activity_view_fail, Toast.LENGTH_SHORT);
				toast.show();
			} else if (action.equals("BroadcastBabyHWeightUpdateFail")) {
				Toast toast = Toast.makeText(BabyHWeightActivity.this, R.string.toast_baby_daily_activity_update_fail, Toast.LENGTH_SHORT);
				toast.show();
			} else if (action.equals("BroadcastBabyHWeightUpdateSuccess")) {
				// Starts a new fetch after a successful update, sending the update time stored at
				// this moment.
				HashMap<String, String> data = new HashMap<>();
				data.put("baby", Constants.CURRENT_BABY._id);
				data.put("date", pref.getLong("pref_updated_hweight_" + Constants.CURRENT_BABY._id, 0) + "");
				new HWeightViewTask(BabyHWeightActivity.this, data, Constants.CURRENT_BABY._id, false)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation, the reverse of the one set in onCreate.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
