/*
 * Shows the currently selected baby's profile and lets the user edit it, open height and weight,
 * or leave the baby. All data comes from the shared Constants.CURRENT_BABY and
 * Constants.CURRENT_USER_ID, which the receiver here can replace. Leaving starts a
 * RelationUpdateTask, and the success or failure broadcast comes back to the receiver, which is
 * registered in onResume and removed in onPause. When Constants.UPDATE_FLAG_RELATION is set,
 * onResume requests a relation refresh, and its success broadcast rebuilds CURRENT_BABY from the
 * local database and redraws the views.
 */
package com.brameria.apps.brameria.baby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.RelationUpdateTask;
import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.util.HashMap;

public class BabyManageActivity extends AppCompatActivity {
	private final String TAG = "BabyManageActivity";
	private Toolbar     toolbar;
	private SharedPreferences pref;

	private ImageView    imgQRCode, imgBg, imgPhoto;
	private TextView     txtName, txtBirthday, txtDisconnect;
	private LinearLayout layEdit, laySub, layPhoto, layHWeight;

	/**
	 * The touch listener must exist before it is attached to layEdit and layHWeight below, and
	 * reloadBabyData needs Constants.CURRENT_BABY to be non-null because it reads its fields
	 * directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_manage);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		// uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The Up arrow is enabled only when the toolbar actually became the action bar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// SharedPreferences
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Touch Listener
		mTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				// Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture,
				// so the gray highlight is later cleared by UP or CANCEL.
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(ContextCompat.getColor(BabyManageActivity.this, android.R.color.darker_gray));
						return true;
					case MotionEvent.ACTION_UP:
						// Only layEdit and layHWeight start a screen; any other view id falls
						// through into the ACTION_CANCEL case, which just restores the white
						// background.
						switch (v.getId()) {
							case R.id.layEdit:
								// The target is named by a class string, and BabyDataActivity is
								// opened in update mode with the current baby's id and relation
								// id.
								intent.setClassName(BabyManageActivity.this, "com.brameria.apps.brameria.main.BabyDataActivity");
								intent.putExtra("IntentBabyDataType", Constants.TYPE_BABY_DATA_UPDATE);
								intent.putExtra("IntentBabyDataID", Constants.CURRENT_BABY._id);
								intent.putExtra("IntentBabyDataRelationID", Constants.CURRENT_BABY.relation_id);
								startActivity(intent);
								v.setBackgroundColor(ContextCompat.getColor(BabyManageActivity.this, android.R.color.white));
								return false;
							case R.id.layHWeight:
								intent.setClassName(BabyManageActivity.this, "com.brameria.apps.brameria.baby.BabyHWeightActivity");
								startActivity(intent);
								v.setBackgroundColor(ContextCompat.getColor(BabyManageActivity.this, android.R.color.white));
								return false;
						}
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(ContextCompat.getColor(BabyManageActivity.this, android.R.color.white));
				}
				return false;
			}
		};

		reloadBabyData();

		layEdit = (LinearLayout) findViewById(R.id.layEdit);
		layEdit.setOnTouchListener(mTouchListener);

		layHWeight = (LinearLayout) findViewById(R.id.layHWeight);
		layHWeight.setOnTouchListener(mTouchListener);

		txtDisconnect = (TextView) findViewById(R.id.disconnect);
		txtDisconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(BabyManageActivity.this);
				alertDialog.setTitle(R.string.dialog_baby_manage_disconnect_title);
				// With cancelling disabled, back and outside taps do nothing, so the user must
				// pick a button; the positive button only dismisses and the negative one confirms.
				alertDialog.setCancelable(false);
				alertDialog.setMessage(R.string.dialog_baby_manage_disconnect_msg);
				alertDialog.setPositiveButton(R.string.dialog_baby_manage_disconnect_cancel, null);
				alertDialog.setNegativeButton(R.string.dialog_baby_manage_disconnect_complete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The request marks the relation as deleted: mid is the current user, _id
						// is the baby's relation id, and is_delete is "1". The outcome arrives as
						// a RelationUpdate broadcast.
						HashMap<String, String> data = new HashMap<>();
						data.put("mid", Constants.CURRENT_USER_ID);
						data.put("_id", "" + Constants.CURRENT_BABY.relation_id);
						data.put("is_delete", "1");

						new RelationUpdateTask(BabyManageActivity.this, data, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				alertDialog.show();
			}
		});

	}

	/**
	 * Assigned in onCreate and shared by both touchable rows, which tell each other apart by view
	 * id.
	 */
	private View.OnTouchListener mTouchListener;

	/**
	 * Views are looked up again on every call because the receiver also calls this after replacing
	 * CURRENT_BABY; laySub, layPhoto and the QR code are hidden each time.
	 */
	private void reloadBabyData() {
		laySub = (LinearLayout) findViewById(R.id.laySub);
		laySub.setVisibility(View.GONE);
		layPhoto = (LinearLayout) findViewById(R.id.layPhoto);
		layPhoto.setVisibility(View.GONE);

		imgBg = (ImageView) findViewById(R.id.bg);
		imgPhoto = (ImageView) findViewById(R.id.photo);
		imgQRCode = (ImageView) findViewById(R.id.qrcode);
		imgQRCode.setVisibility(View.INVISIBLE);

		txtName = (TextView) findViewById(R.id.name);
		txtBirthday = (TextView) findViewById(R.id.birthday);

		// An empty bg falls back to a color by sex (1 gives the boy color, any other value the
		// girl color); the transparent image clears a background image loaded by an earlier call.
		if (Constants.CURRENT_BABY.bg.equals("")) {
			imgBg.setBackgroundResource((Constants.CURRENT_BABY.sex == 1) ? R.color.colorBoyBg : R.color.colorGirlBg);
			imgBg.setImageResource(android.R.color.transparent);
		} else {
			imgBg.setBackgroundResource(android.R.color.transparent);
			ImageLoader mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(Constants.CURRENT_BABY.bg, imgBg, false);
		}

		ImageLoader mImageLoader = new ImageLoader(this);
		mImageLoader.DisplayImage(Constants.CURRENT_BABY.photo, imgPhoto, true);

		// For example, a name "Mia" with sex 2 shows as "Mia / " followed by the girl label.
		txtName.setText(Constants.CURRENT_BABY.name + " / " + ((Constants.CURRENT_BABY.sex == 1)
				? getString(R.string.lbl_baby_main_sex_b) : getString(R.string.lbl_baby_main_sex_g)));
		txtBirthday.setText(DateUtility.formatBabyTime(this, Constants.CURRENT_BABY.birthday));
	}

	/**
	 * Up is routed through onBackPressed so it plays the same reverse slide animation as the back
	 * key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHome = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			isHome = true;
		} else {
			isHome = super.onOptionsItemSelected(item);
		}
		return isHome;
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
			Log.d(TAG, "action=" + action);

			if (action.equals("BroadcastRelationUpdateFail")) {
				Toast.makeText(BabyManageActivity.this, R.string.toast_baby_manage_disconnect_fail, Toast.LENGTH_SHORT).show();
			} else if (action.equals("BroadcastRelationUpdateSuccess")) {
				Toast.makeText(BabyManageActivity.this, R.string.toast_baby_manage_disconnect_success, Toast.LENGTH_SHORT).show();
				// The left baby's relation row goes, so the baby list no longer shows it.
				getContentResolver().delete(DBInfo.RelationTable.CONTENT_URI, "_id=?", new String[]{"" + Constants.CURRENT_BABY.relation_id});
				// The shared flag is raised before the screen closes, so it is already set when
				// the next screen resumes.
				Constants.DELETE_FLAG_ACTIVITY = true;
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				finish();
			} else if (action.equals("BroadcastRelationViewSuccess")) {
				try {
					// Looks up the baby's row by id; column positions below follow
					// BabyTable.PROJECTION.
					Cursor cursor = BabyManageActivity.this.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI,
							DBInfo.BabyTable.PROJECTION, "_id='" + Constants.CURRENT_BABY._id + "'",
							null,
							null);
					// CURRENT_BABY is replaced only when a row exists; otherwise the old object
					// stays and is simply redrawn.
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToNext();
						// A fresh Baby, so relation_id and relation_title keep the new object's
						// defaults unless the relation query below finds a row.
						Constants.CURRENT_BABY = new Baby();
						Constants.CURRENT_BABY._id = cursor.getString(0);
						Constants.CURRENT_BABY.name_ec = cursor.getString(1);
						// Text columns are stored URL-encoded; the raw name is kept in name_ec and
						// the decoded one in name.
						Constants.CURRENT_BABY.name = URLDecoder.decode(cursor.getString(1), "utf-8");
						Constants.CURRENT_BABY.sex = cursor.getInt(2);
						Constants.CURRENT_BABY.birthday = cursor.getString(3);
						Constants.CURRENT_BABY.blood = cursor.getInt(4);
						Constants.CURRENT_BABY.allergen = URLDecoder.decode(cursor.getString(5), "utf-8");
						Constants.CURRENT_BABY.milk = URLDecoder.decode(cursor.getString(6), "utf-8");
						Constants.CURRENT_BABY.diaper = URLDecoder.decode(cursor.getString(7), "utf-8");
						Constants.CURRENT_BABY.photo = cursor.getString(8);
						Constants.CURRENT_BABY.bg = cursor.getString(9);
						try {
							// Remark is stored as URL-encoded Base64; any failure here, such as a
							// null column or bad Base64, leaves it as an empty string.
							Constants.CURRENT_BABY.remark = new String(Base64.decode(URLDecoder.decode(cursor.getString(10), "utf-8").getBytes(), Base64.NO_WRAP));
						} catch (Exception e) {
							Constants.CURRENT_BABY.remark = "";
						}

						try {
							// Picks the current user's non-deleted relation to this baby; sorting
							// by updated DESC means the newest one is read first.
							Cursor cursorRelation = BabyManageActivity.this.getContentResolver().query(
									DBInfo.RelationTable.CONTENT_URI,
									DBInfo.RelationTable.PROJECTION,
									"baby='" + Constants.CURRENT_BABY._id + "' AND "
											+ "user_id='" + Constants.CURRENT_USER_ID + "' AND "
											+ "is_delete=0",
									null, "updated DESC");
							if (cursorRelation != null) {
								// With no matching relation, the relation fields stay unset, and
								// errors here are swallowed so the profile update still stands.
								if (cursorRelation.moveToNext()) {
									Constants.CURRENT_BABY.relation_id = cursorRelation.getLong(0);
									Constants.CURRENT_BABY.relation_title = URLDecoder.decode(cursorRelation.getString(4), "utf-8");
								}
							}
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The redraw runs even when the queries failed or found nothing, and it then shows
				// whatever CURRENT_BABY holds.
				BabyManageActivity.this.reloadBabyData();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so broadcasts sent while the screen is paused
		// are not received here.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastBabyLifeViewSuccess");
		filter.addAction("BroadcastRelationUpdateFail");
		filter.addAction("BroadcastRelationUpdateSuccess");
		filter.addAction("BroadcastRelationViewSuccess");
		Constants.registerOwnReceiver(this, receiver, filter);

		// The flag is cleared once the task has started, so each time it is set it causes exactly
		// one relation refresh.
		if (Constants.UPDATE_FLAG_RELATION) {
			Log.d(TAG, "Constants.UPDATE_FLAG_RELATION=true");
			HashMap<String, String> data = new HashMap<>();
			data.put("user_id", Constants.CURRENT_USER_ID);

			new RelationViewTask(this, data, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			Constants.UPDATE_FLAG_RELATION = false;
		}

		// An empty user id closes the screen; the receiver registered above is still removed in
		// onPause as the screen finishes.
		if (Constants.CURRENT_USER_ID.equals("")) {
			finish();
		}
	}
}
