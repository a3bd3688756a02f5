/*
 * Shows one day's entries for the current baby, one row per related user, and lets the current
 * user write or edit their own entry. onCreate fills the header from Constants and calls refresh,
 * which queries the murmur table in the background. QueryHandler.onQueryComplete then loads the
 * baby's relations, orders the entries, adds placeholders and inflates a row for each through
 * getView. Saving a row starts MurmurInsertTask or MurmurUpdateTask, and their results come back
 * as broadcasts to a receiver that is registered only between onResume and onPause. An insert
 * success starts BabyLifeViewTask, whose success calls refresh again, and entry text is stored as
 * Base64 that is then URL-encoded.
 */
package com.brameria.apps.brameria.baby.daily;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Relation;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.BabyLifeViewTask;
import com.brameria.apps.brameria.task.MurmurInsertTask;
import com.brameria.apps.brameria.task.MurmurUpdateTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class MurmurActivity extends AppCompatActivity {
	private final String TAG = "MurmurActivity";

	private Toolbar toolbar;
	private LayoutInflater mInflater;
	private QueryHandler mQueryHandler;

	private ImageView imgBg, imgPhoto, imgQRCode, imgWeather;
	private TextView txtName, txtBirthday;
	private TextView txtTemperature, btDate, btDateLeft, btDateRight, btToday;

	/**
	 * Entries in display order, rebuilt on each query result; getView reads its row from here by
	 * index.
	 */
	private List<MurmurListInfo> list = new ArrayList<MurmurListInfo>();
	private LinearLayout layList;

	/**
	 * Relations with user_type 1, in the relation query's order (user_type, then title).
	 */
	private List<Relation> listNanny = new ArrayList<Relation>();
	/**
	 * Keyed by user_id, so if two relations share a user_id the later row replaces the earlier
	 * one.
	 */
	private HashMap<String, Relation> hashRelation = new HashMap<String, Relation>();

	private SharedPreferences pref;

	/**
	 * update_id, update_times and update_content hold the last update request so the
	 * update-success broadcast can write the same values to the local table; a second save before
	 * that broadcast arrives replaces them.
	 */
	private long update_id;
	private long update_times;
	private String update_content;
	/**
	 * Holder of the most recent insert request; the insert-success broadcast writes the new id
	 * into it.
	 */
	private MurmurListHolder insert_holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_daily_murmur);

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setLogo(R.drawable.ic_murmur);
		setSupportActionBar(toolbar);

		try {
			mInflater = LayoutInflater.from(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		reloadBabyData();

		// Must be assigned before refresh, because onQueryComplete clears this layout and adds
		// rows to it.
		layList = (LinearLayout)findViewById(R.id.list);

		refresh();
	}

	/**
	 * Binds the header to the current baby, weather and date from Constants; the date arrows and
	 * the today button are hidden, so the page always shows the single day in CURRENT_NOW_START.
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

		// A WX_DN of 1 selects the day icon with the maximum temperature, and 0 selects the night
		// icon with the minimum; any other value shows the unknown icon and a question mark.
		if (Constants.CURRENT_WEATHER_WX_DN == 1) {
			txtTemperature.setText(Constants.CURRENT_WEATHER_MAXT + "°");
			ImageLoader imageLoaderThumbnail = new ImageLoader(this);
			imageLoaderThumbnail.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/day/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
		} else if (Constants.CURRENT_WEATHER_WX_DN == 0) {
			txtTemperature.setText(Constants.CURRENT_WEATHER_MINT + "°");
			ImageLoader imageLoaderThumbnail = new ImageLoader(this);
			imageLoaderThumbnail.DisplayImage(String.format("http://www.cwb.gov.tw/V7/symbol/weather/png/night/%s.png", Constants.CURRENT_WEATHER_WX), imgWeather, false);
		} else {
			imgWeather.setImageResource(R.drawable.ic_weather_unknown);
			txtTemperature.setText("？°");
		}

		// An empty bg falls back to a solid colour chosen by sex (1 gives the boy colour, anything
		// else the girl colour), with the image cleared so the colour shows through.
		if (Constants.CURRENT_BABY.bg.equals("")) {
			imgBg.setBackgroundResource(Constants.CURRENT_BABY.sex==1? R.color.colorBoyBg : R.color.colorGirlBg);
			imgBg.setImageResource(android.R.color.transparent);
		} else {
			imgBg.setBackgroundResource(android.R.color.transparent);
			ImageLoader imageLoaderThumbnail = new ImageLoader(this);
			imageLoaderThumbnail.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
		}

		ImageLoader imageLoaderPhoto = new ImageLoader(this);
		imageLoaderPhoto.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

		txtName.setText(Constants.CURRENT_BABY.name+" / "+ (Constants.CURRENT_BABY.sex==1? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
		txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
	}

	/**
	 * Starts an asynchronous query for the day's entries that are not deleted; AsyncQueryHandler
	 * delivers the result to onQueryComplete on the thread that created the handler. The order
	 * puts entries with the higher user_type first and, within a type, the oldest update first.
	 */
	public void refresh() {
		Log.d(TAG, "refresh record_date=" + DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

		mQueryHandler = new QueryHandler(getContentResolver());
		mQueryHandler.cancelOperation(0);
		mQueryHandler.startQuery(0
								 , null
								 , DBInfo.MurmurTable.CONTENT_URI
								 , DBInfo.MurmurTable.PROJECTION
								 , "baby=? AND record_date=? AND is_delete=0"
								 , new String[] { String.valueOf(Constants.CURRENT_BABY._id), DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START) }
								 , "record_date ASC, user_type DESC, updated ASC");
	}

	private class QueryHandler extends AsyncQueryHandler {
		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			list.clear();

			layList.removeAllViews();

			hashRelation.clear();
			listNanny.clear();
			Cursor cursorRelation = null;
			try {
				cursorRelation = getContentResolver().query(DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION
																, "baby=? AND is_delete=0"
																, new String[] { String.valueOf(Constants.CURRENT_BABY._id) }
																, "user_type ASC, title ASC");
				if (cursorRelation != null && cursorRelation.getCount() > 0) {
					Log.d(TAG, "Relation count=" + cursorRelation.getCount());

					while (cursorRelation.moveToNext()) {
						try {
							Relation mRelation = new Relation();
							mRelation._id = cursorRelation.getLong(0);
							mRelation.baby = cursorRelation.getString(1);
							mRelation.user_type = cursorRelation.getInt(2);
							mRelation.user_id = cursorRelation.getString(3);
							mRelation.title = cursorRelation.getString(4);
							mRelation.is_delete = cursorRelation.getInt(5);
							mRelation.updated = cursorRelation.getLong(6);

							// The map and the nanny list are filled before the title is decoded,
							// so a decode failure below only skips the log line, not the relation.
							hashRelation.put(mRelation.user_id, mRelation);
							// user_type 1 is a nanny
							if (mRelation.user_type == 1) {
								listNanny.add(mRelation);
							}

							Log.d(TAG, "Relation user_id=" + mRelation.user_id + ",title=" + URLDecoder.decode(mRelation.title, "utf-8"));
						} catch ( Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursorRelation != null) {
					cursorRelation.close();
				}
			}

			MurmurListInfo miSelf = null;
			int countNanny = 0;
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					try {
						MurmurListInfo mi = new MurmurListInfo();
						mi._id = cursor.getLong(0);
						mi.baby_id = cursor.getString(1);
						mi.user_type = cursor.getInt(2);
						mi.user_id = cursor.getString(3);
						mi.content = cursor.getString(4);
						mi.record_date = cursor.getString(5);
						mi.updated = cursor.getLong(7);

						mi.is_self = (mi.user_id.equals(Constants.CURRENT_USER_ID));

						// The current user's own entry is held apart so that it can be placed by
						// user type below; every other entry keeps the query order and nanny
						// entries are counted.
						if (mi.user_id.equals(Constants.CURRENT_USER_ID)) {
							miSelf = mi;
						} else {
							list.add(mi);

							if (mi.user_type == 1) {
								countNanny++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (cursor != null) {
				cursor.close();
			}

			Log.d(TAG, "list.size1=" + list.size());
			Log.d(TAG, "countNanny=" + countNanny);
			Log.d(TAG, "miSelf=" + (miSelf!=null));

			// Without any nanny entry for the day, add an empty placeholder per related nanny
			if (countNanny == 0 && Constants.CURRENT_USER_TYPE != 1) {
				int lenNanny = listNanny.size();
				for (int i=lenNanny-1; i>=0; i--) {
					Relation mRelation = listNanny.get(i);

					MurmurListInfo mi = new MurmurListInfo();
					mi._id = -1L;
					mi.baby_id = Constants.CURRENT_BABY._id;
					mi.user_type = 1;
					mi.user_id = mRelation.user_id;
					mi.content = "";
					mi.record_date = DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START);
					mi.updated = -1L;

					mi.is_self = (mRelation.user_id.equals(Constants.CURRENT_USER_ID));

					list.add(0, mi);
				}
			}

			// For a user of type 0 the own entry goes last; for any other type it goes first.
			if (miSelf != null) {
				if (Constants.CURRENT_USER_TYPE == 0) {
					list.add(miSelf);
				} else {
					list.add(0, miSelf);
				}
			} else {
				// With no stored entry of their own, the user gets a blank row with _id -1. For
				// types other than 0 it goes at index countNanny, right after the nanny entries:
				// with countNanny 2, [N1, N2, P] becomes [N1, N2, self, P].
				MurmurListInfo mi = new MurmurListInfo();
				mi._id = -1L;
				mi.baby_id = Constants.CURRENT_BABY._id;
				mi.user_type = Constants.CURRENT_USER_TYPE;
				mi.user_id = Constants.CURRENT_USER_ID;
				mi.content = "";
				mi.record_date = DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START);
				mi.updated = -1L;

				mi.is_self = true;

				if (Constants.CURRENT_USER_TYPE == 0) {
					list.add(mi);
				} else {
					list.add(countNanny, mi);
				}
			}

			Log.d(TAG, "list.size=" + list.size());

			int lenList = list.size();
			// Every entry gets a freshly inflated row with no view reuse, so the views always
			// match the rebuilt list.
			for (int i=0; i<lenList; i++) {
				layList.addView(getView(i));
			}
		}
	}

	/**
	 * Builds and wires a new row for list[position]. The holder carries a copy of the entry, so
	 * edits and saves change holder.listInfo and leave list unchanged until the next refresh
	 * rebuilds it.
	 */
	public View getView(int position) {
		final MurmurListInfo mi = list.get(position);
		final MurmurListHolder holder = new MurmurListHolder();

		View convertView = mInflater.inflate(R.layout.listview_baby_daily_murmur_item, null, false);

		holder.img = (ImageView)convertView.findViewById(R.id.img);
		holder.name = (TextView)convertView.findViewById(R.id.name);
		holder.content = (EditText)convertView.findViewById(R.id.content);
		holder.layEdit = (LinearLayout)convertView.findViewById(R.id.layEdit);
		holder.edit = (ImageView)convertView.findViewById(R.id.edit);
		holder.edit_cancel = (ImageView)convertView.findViewById(R.id.edit_cancel);
		holder.edit_save = (ImageView)convertView.findViewById(R.id.edit_save);

		convertView.setTag(holder);

		holder._id = mi._id;
		holder.listInfo = new MurmurListInfo(mi);

		try {
			ImageLoader imageLoader = new ImageLoader(MurmurActivity.this);

			// Type 0 takes the avatar from the parents table and any other type from the nanny
			// table, using column 14 of the first matching row; if there is no match the guest
			// image is shown.
			if (mi.user_type == 0) {
				Cursor cursor = getContentResolver().query(DBInfo.ParentsTable.CONTENT_URI, DBInfo.ParentsTable.PROJECTION
																, "_id=? AND is_delete=0"
																, new String[] { String.valueOf(mi.user_id) }
																, "city_id ASC, town_id ASC, device_type ASC");
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						imageLoader.DisplayImage(cursor.getString(14), holder.img, true);
						break;
					}
				} else {
					holder.img.setImageResource(R.drawable.ic_photo_guest);
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				Cursor cursor = getContentResolver().query(DBInfo.NannyTable.CONTENT_URI, DBInfo.NannyTable.PROJECTION
																, "_id=? AND is_delete=0"
																, new String[] { String.valueOf(mi.user_id) }
																, "city_id ASC, town_id ASC, device_type ASC");
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						imageLoader.DisplayImage(cursor.getString(14), holder.img, true);
						break;
					}
				} else {
					holder.img.setImageResource(R.drawable.ic_photo_guest);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If mi.user_id has no relation, get returns null and the exception is caught, so the
			// name keeps the layout's default text.
			holder.name.setText(String.format(getString(R.string.lbl_baby_daily_murmur_name), URLDecoder.decode(hashRelation.get(mi.user_id).title, "utf-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Stored content is URL-decoded and then Base64-decoded, the reverse of the encoding
			// in the save handler. The field stays disabled until the edit button is pressed, and
			// only the user's own row shows the hint.
			holder.content.setText(new String(Base64.decode(URLDecoder.decode(mi.content, "utf-8"), Base64.NO_WRAP)));
			holder.content.setEnabled(false);
			if (mi.is_self == true) {
				holder.content.setHint(R.string.hint_baby_daily_murmur_content);
			} else {
				holder.content.setHint("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the user's own row gets controls: the edit icon and the save/cancel bar are shown
		// alternately according to is_edit.
		if (mi.is_self == true) {
			if (mi.is_edit) {
				holder.edit.setVisibility(View.GONE);
				holder.layEdit.setVisibility(View.VISIBLE);
			} else {
				holder.edit.setVisibility(View.VISIBLE);
				holder.layEdit.setVisibility(View.GONE);
			}

			// Each button carries the holder as its tag, so its listener finds the row's views and
			// data through the clicked view.
			holder.edit.setTag(holder);
			holder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MurmurListHolder holder = (MurmurListHolder) v.getTag();
					holder.listInfo.is_edit = true;
					holder.edit.setVisibility(View.GONE);
					holder.layEdit.setVisibility(View.VISIBLE);

					holder.content.setEnabled(true);
				}
			});

			holder.edit_cancel.setTag(holder);
			holder.edit_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MurmurListHolder holder = (MurmurListHolder) v.getTag();
					try {
						// Cancel restores the last saved text from listInfo.content, which save
						// updates, and if decoding fails the field is emptied.
						holder.content.setText(new String(Base64.decode(URLDecoder.decode(holder.listInfo.content, "utf-8"), Base64.NO_WRAP)));
					} catch (Exception e) {
						holder.content.setText("");
					}
					holder.listInfo.is_edit = false;
					holder.edit.setVisibility(View.VISIBLE);
					holder.layEdit.setVisibility(View.GONE);

					holder.content.setEnabled(false);
				}
			});

			holder.edit_save.setTag(holder);
			holder.edit_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MurmurListHolder holder = (MurmurListHolder) v.getTag();
					try {
						// Keeps the newly saved text in the row's copy so that a later cancel
						// restores it; if encoding fails, the previous content is kept.
						holder.listInfo.content = URLEncoder.encode(Base64.encodeToString(holder.content.getText().toString().getBytes(), Base64.NO_WRAP), "utf-8");
					} catch (Exception e) {
					}
					holder.listInfo.is_edit = false;
					holder.edit.setVisibility(View.VISIBLE);
					holder.layEdit.setVisibility(View.GONE);

					holder.content.setEnabled(false);

					// An id of -1 marks an entry not yet stored on the server
					if (holder._id == -1L) {
						try {
							HashMap<String, String> data = new HashMap<String, String>();
							data.put("baby", Constants.CURRENT_BABY._id);
							data.put("user_type", Constants.CURRENT_USER_TYPE+"");
							data.put("user_id", Constants.CURRENT_USER_ID);
							Log.d(TAG, "holder.content=" + holder.content.getText().toString());
							data.put("content", URLEncoder.encode(new String(Base64.encode(holder.content.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8"));
							data.put("record_date", DateUtility.formatYearMonthDay(Constants.CURRENT_NOW_START));

							// Held so that the insert-success broadcast can give the row its new id,
							// and a second save updates it instead of inserting again.
							insert_holder = holder;
							MurmurInsertTask murmurInsertTask = new MurmurInsertTask(MurmurActivity.this, data, true);
							murmurInsertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							// The timestamp is taken when save is pressed and later written
							// locally as updated once the server confirms.
							update_id = holder._id;
							update_times = (new GregorianCalendar()).getTimeInMillis();
							update_content = URLEncoder.encode(new String(Base64.encode(holder.content.getText().toString().getBytes(), Base64.NO_WRAP)), "utf-8");

							HashMap<String, String> data = new HashMap<String, String>();
							data.put("_id", update_id+"");
							data.put("content", update_content);

							MurmurUpdateTask murmurUpdateTask = new MurmurUpdateTask(MurmurActivity.this, data, true);
							murmurUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		} else {
			holder.edit.setVisibility(View.GONE);
			holder.layEdit.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuper = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				isSuper = true;
				break;
			default:
				isSuper = super.onOptionsItemSelected(item);
				break;
		}
		return isSuper;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume; broadcasts sent while the activity is paused
		// are not received.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("BroadcastBabyDailyMurmurInsertSuccess");
    	intentFilter.addAction("BroadcastBabyDailyMurmurInsertFail");
    	intentFilter.addAction("BroadcastBabyDailyMurmurUpdateSuccess");
    	intentFilter.addAction("BroadcastBabyDailyMurmurUpdateFail");
    	intentFilter.addAction("BroadcastBabyLifeViewSuccess");
    	intentFilter.addAction("BroadcastBabyLifeViewFail");
    	registerReceiver(receiver, intentFilter);

		// With no current user the activity closes; the receiver registered above is removed in
		// onPause as the activity finishes.
		if (Constants.CURRENT_USER_ID.equals("")) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Mirrors the left-slide animation set in onCreate, so the page slides back out to the
		// right.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);

			if (action.equals("BroadcastBabyDailyMurmurInsertSuccess")) {
				// The server id arrives as a string extra; storing it in the holder makes the next
				// save of this row take the update branch. BabyLifeViewTask then gets the baby id
				// and the stored pref_updated_baby_life_ timestamp (0 if none), and its success
				// broadcast triggers refresh.
				insert_holder._id = Long.parseLong(intent.getStringExtra("IntentID"));
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("baby", Constants.CURRENT_BABY._id);
				data.put("date", pref.getLong("pref_updated_baby_life_"+Constants.CURRENT_BABY._id, 0) + "");

				BabyLifeViewTask babyLifeViewTask = new BabyLifeViewTask(MurmurActivity.this, data, Constants.CURRENT_BABY._id, false);
				babyLifeViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (action.equals("BroadcastBabyDailyMurmurInsertFail")) {
				Toast.makeText(MurmurActivity.this, R.string.toast_baby_daily_murmur_insert_fail, Toast.LENGTH_SHORT).show();
			} else if (action.equals("BroadcastBabyDailyMurmurUpdateFail")) {
				Toast.makeText(MurmurActivity.this, R.string.toast_baby_daily_murmur_update_fail, Toast.LENGTH_SHORT).show();
			} else if (action.equals("BroadcastBabyDailyMurmurUpdateSuccess")) {
				// Writes the values saved in the save handler into the local row, so the next
				// refresh shows the new text without fetching it again.
				ContentValues values = new ContentValues();
				values.put("content", update_content);
				values.put("updated", update_times);
				getContentResolver().update(DBInfo.MurmurTable.CONTENT_URI
											, values
											, "_id=" + update_id
											, null);
			} else if (action.equals("BroadcastBabyLifeViewSuccess")) {
				refresh();
			} else if (action.equals("BroadcastBabyLifeViewFail")) {
			}
		}
	};
}
