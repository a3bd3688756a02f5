package com.brameria.apps.brameria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.main.AccountFragment;
import com.brameria.apps.brameria.main.BabyAreaFragment;
import com.brameria.apps.brameria.main.BabyRecordFragment;
import com.brameria.apps.brameria.main.PublishFragment;
import com.brameria.apps.brameria.task.CheckVersion;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Main screen: four tabs (baby records, publish, baby area, account). Passes the QR scan result and
 * the "cmd" push payload on to the tabs as broadcasts, and tells of a newer version.
 */
public class MainActivity extends AppCompatActivity {

	private final String TAG = "MainActivity";

	/**
	 * Tab positions; they must match the order in SectionsPagerAdapter.getItem and FRAGMENT_LIST.
	 */
	private final int FRAGMENT_RECORD = 0;
	private final int FRAGMENT_PUBLISH = 1;
	private final int FRAGMENT_AREA = 2;

	/**
	 * Tab titles in page order; the length is the page count.
	 */
	private final int[] 			FRAGMENT_LIST = {
			R.string.tabs_main_record,
			R.string.tabs_main_publish,
			R.string.tabs_main_area,
			R.string.tabs_main_account };

	private ViewPager mViewPager;

	/** Broadcasts for the tabs, sent once they are resumed (their receivers live from onResume to onPause). */
	private final ArrayList<Intent> pending = new ArrayList<>();

	/**
	 * Shows the update dialog for "BroadcastApplictionUpdate". It is registered only from onResume
	 * to onPause, so it shows only while this screen is resumed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.dialog_main_update_title)
					.setMessage(R.string.dialog_main_update_msg)
					.setPositiveButton(R.string.dialog_main_update_ok, null)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// All four tabs stay resumed, so each one hears the broadcasts sent to it.
		mViewPager.setOffscreenPageLimit(FRAGMENT_LIST.length - 1);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mViewPager);

		// Runs after the adapter is set, so setCurrentItem has pages to move to. Any broadcasts it
		// queues go out in the coming onResume.
		doCommand(getIntent().getStringExtra("cmd"));

		new CheckVersion(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A push payload, a JSON object with the keys of DBInfo.SNSTable: {"app":"publish"},
	 * {"app":"baby","_id":"<baby id>"}, {"app":"baby","action":"baby_area","baby_area":"growth"}
	 * (or billboard, coupon, dictionary), {"app":"open"}, {"action":"url","url":"<address>"}.
	 */
	private void doCommand(String cmd) {
		if (cmd == null || cmd.equals("")) return;
		Log.d(TAG, "cmd=" + cmd);
		// Malformed JSON or a missing key is logged and dropped. The tab may already have
		// switched, since getString throws before pending.add runs.
		try {
			JSONObject jo = new JSONObject(cmd);
			String app = jo.optString(DBInfo.SNSTable.APP);
			String action = jo.optString(DBInfo.SNSTable.ACTION);
			// The url action is tested first, so it wins over any "app" value.
			if (action.equals(DBInfo.SNSTable.ACTION_URL)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jo.getString(DBInfo.SNSTable.URL))));
			} else if (app.equals(DBInfo.SNSTable.APP_PUBLISH)) {
				mViewPager.setCurrentItem(FRAGMENT_PUBLISH);
			} else if (app.equals(DBInfo.SNSTable.APP_BABY) && action.equals(DBInfo.SNSTable.APP_BABY_AREA)) {
				mViewPager.setCurrentItem(FRAGMENT_AREA);
				// For example, baby_area "growth" gives the action "go_page_baby_area_growth".
				pending.add(new Intent("go_page_baby_area_" + jo.getString(DBInfo.SNSTable.APP_BABY_AREA)));
			} else if (app.equals(DBInfo.SNSTable.APP_BABY) && jo.has("_id")) {
				mViewPager.setCurrentItem(FRAGMENT_RECORD);
				pending.add(new Intent("go_page_baby_id").putExtra("_id", jo.getString("_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result means the request was not from the scanner, so it goes to super. A
		// cancelled scan has null contents and sends nothing.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (result.getContents() != null) {
			// The start intent is queued before the code, so receivers get them in that order.
			// onActivityResult runs before onResume, so both go out there.
			pending.add(new Intent("BroadcastBabyRecordQRCodeStart"));
			pending.add(new Intent("BroadcastBabyRecordQRCode").putExtra("IntentResultQRCode", result.getContents()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("BroadcastApplictionUpdate"));
		// The baby list is read again on each return: a baby may have been added, edited or left elsewhere.
		pending.add(0, new Intent("BroadcastBabyListRefresh"));
		// Copied and cleared, so each queued intent is sent once only.
		final ArrayList<Intent> intents = new ArrayList<>(pending);
		pending.clear();
		// Posted: the tabs are resumed after this (and, at the first start, when the pager is laid out).
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				for (Intent i : intents) sendBroadcast(i);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This must pair with the register in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(receiver);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position past 2 gives the account tab.
			switch (position) {
			case 0: return BabyRecordFragment.newInstance();
			case 1: return PublishFragment.newInstance();
			case 2: return BabyAreaFragment.newInstance();
			default: return AccountFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			return FRAGMENT_LIST.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(FRAGMENT_LIST[position]);
		}
	}
}
