/*
 * Shows one published parents entry in full, looked up by the "_id" extra. onCreate reads the id,
 * binds the views, then calls init, which queries PublishParentsTable for that single non-deleted
 * row. It fills the views from both the row and the Parents record kept in
 * Constants.HASH_TEMP_PARENTS under the row's column 1. Encoded columns are URL-decoded and then
 * Base64-decoded, and each field has its own fallback when that fails. Empty contact fields hide
 * their label and value, while filled ones dial or copy to the clipboard when tapped.
 */
package com.brameria.apps.brameria.main.publish;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.data.Parents;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;

public class FindParentsDetailActivity extends AppCompatActivity {

	private final String TAG = "FindPsDetailActivity";
	
	private SharedPreferences pref;
	
	/**
	 * -1 means no id was supplied; init builds its query selection from this value.
	 */
	private long _id = -1;
	
	private ImageView imgPhoto;
	private TextView txtName, txtLocation, txtPeriod, txtStart, txtTimes, txtBaby, txtDemand, txtPay,
			lblPhone, lblTel, lblLine, lblWechat, lblWhatsapp, txtPhone, txtTel, txtLine, txtWeChat,
			txtWhatsapp, txtRemark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_find_parents_detail);
		// Slides in from the left; onBackPressed plays the matching right-side transition on the
		// way out.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The id comes from the extra that FindParentsListAdapter puts on its click intent; -1 is
		// returned when the extra is absent.
		_id = getIntent().getLongExtra("_id", -1);
		Log.d(TAG, "_id="+_id);
		
		// Without an id there is nothing to look up, so the user is told and sent back.
		if(_id==-1) {
			Toast.makeText(
					FindParentsDetailActivity.this,
					R.string.toast_publish_find_parents_detail_fail,
					Toast.LENGTH_SHORT).show();
			FindParentsDetailActivity.this.onBackPressed();
		}
		
		imgPhoto = (ImageView) findViewById(R.id.img);
		txtName = (TextView) findViewById(R.id.name);
		txtLocation = (TextView) findViewById(R.id.location);
		txtPeriod = (TextView) findViewById(R.id.period_type);
		txtStart = (TextView) findViewById(R.id.start);
		txtTimes = (TextView) findViewById(R.id.times);
		txtBaby = (TextView) findViewById(R.id.baby);
		txtDemand = (TextView) findViewById(R.id.demand);
		txtPay = (TextView) findViewById(R.id.pay);
		
		lblPhone = (TextView) findViewById(R.id.lblPhone);
		lblTel = (TextView) findViewById(R.id.lblTel);
		lblLine = (TextView) findViewById(R.id.lblLine);
		lblWechat = (TextView) findViewById(R.id.lblWechat);
		lblWhatsapp = (TextView) findViewById(R.id.lblWhatsapp);
		txtPhone = (TextView) findViewById(R.id.phone);
		txtTel = (TextView) findViewById(R.id.tel);
		txtLine = (TextView) findViewById(R.id.line);
		txtWeChat = (TextView) findViewById(R.id.wechat);
		txtWhatsapp = (TextView) findViewById(R.id.whatsapp);
		
		txtRemark = (TextView) findViewById(R.id.remark);
		
		// The views must be bound before this call, since init writes straight into them.
		init();
	}
	
	/**
	 * Loads and displays the row for _id with one synchronous query on the calling thread; the
	 * cursor is closed in the finally block on every path.
	 */
	public void init() {

		Cursor cursor = null;
		
		try {
			// The id is concatenated into the selection, and is_delete=0 excludes deleted rows;
			// the sort order matters little because at most one row is read.
			cursor = FindParentsDetailActivity.this.getContentResolver().query(
					DBInfo.PublishParentsTable.CONTENT_URI,
					DBInfo.PublishParentsTable.PROJECTION,
					"is_delete=0 AND _id="+_id,
					null,
					"city_id ASC, town_id ASC, start ASC");
			
			// Only the first row is used; no row at all is handled as a failure in the else
			// branch.
			if(cursor!=null && cursor.moveToNext()) {
				
				Log.d(TAG, "cursor!=null");
				
				try {
					// Column 1 is the key into the shared parents map. Photo, name, location and
					// contacts come from that record, and the rest from the cursor; the location
					// text is CITY_LIST[city_id] followed directly by TOWN_LIST[town_id].
					Parents parents = Constants.HASH_TEMP_PARENTS.get(cursor.getString(1));
					if(parents==null) {
						Toast.makeText(
								FindParentsDetailActivity.this,
								R.string.toast_publish_find_parents_detail_fail,
								Toast.LENGTH_SHORT).show();
						FindParentsDetailActivity.this.onBackPressed();
					}
					try {
						// 取得照片
						ImageLoader imageLoader = new ImageLoader(this);
						// Any exception while starting the image load falls back to the guest
						// placeholder.
						imageLoader.DisplayImage(parents.photo, imgPhoto, true);
						
					} catch (Exception e) {
						imgPhoto.setImageResource(R.drawable.ic_photo_guest);
					}
					// 媽媽名字
					txtName.setText(String.format(getString(R.string.lbl_publish_find_parents_name), URLDecoder.decode(parents.name, "utf-8")));
					// 所在地
					txtLocation.setText(String.format(getString(R.string.lbl_publish_find_parents_location), Constants.CITY_LIST[parents.city_id] + Constants.TOWN_LIST[parents.town_id]));
					// 月嫂類型
					String aryPeriod = cursor.getString(4);
					// Column 4 is a flag string with one character per entry of
					// array_publish_period_value: each "1" at index i adds entry i, joined by "/".
					// For "101" the text is entry0/entry2.
					String[] aryPeriodString = getResources().getStringArray(R.array.array_publish_period_value);
					String period = "";
					for(int i=0; i<aryPeriod.length(); i++) {
						if(aryPeriod.substring(i,i+1).equals("1")) {
							if(period.length()==0)	period = aryPeriodString[i];
							else					period = period +"/"+ aryPeriodString[i];
						}
					}
					txtPeriod.setText(String.format(getString(R.string.lbl_publish_find_parents_period_type), period));
					// 工作開始
					try {
						// Column 5 is shown as stored; if reading it throws, the label is shown
						// with an empty value.
						txtStart.setText(String.format(
								getString(R.string.lbl_publish_find_parents_start),
								cursor.getString(5)));
					} catch (Exception e) {
						txtStart.setText(String.format(
								getString(R.string.lbl_publish_find_parents_start),
								""));
					}
					// 工作時間
					try {
						// Column 6 is URL-decoded as UTF-8, then Base64-decoded without line
						// wrapping and turned back into a String with the platform default
						// charset; any failure leaves the value blank.
						String times = URLDecoder.decode(cursor.getString(6), "utf-8");
						times = new String(Base64.decode(times.getBytes(), Base64.NO_WRAP));
						txtTimes.setText(String.format(
								getString(R.string.lbl_publish_find_parents_times),
								times));
					} catch (Exception e) {
						txtTimes.setText(String.format(
								getString(R.string.lbl_publish_find_parents_times),
								""));
					}
					// 寶寶資料
					String buffer = cursor.getString(7);
					// Column 7 lists baby keys separated by commas, each looked up in
					// Constants.HASH_TEMP_BABY. For "a,b" the text gets two lines, each the boy or
					// girl string (sex 1 is boy, anything else girl), a slash and the birthday as
					// formatted by DateUtility. A key with no entry throws and is skipped after
					// its stack trace is printed.
					String[] aryBaby = buffer.split(",");
					String baby = "";
					for(int i=0; i<aryBaby.length; i++) {
						try {
							Baby b = Constants.HASH_TEMP_BABY.get(aryBaby[i]);
							if(baby.length()==0)
								baby = getString(((b.sex==1)?R.string.boy:R.string.girl)) + "/" + DateUtility.formatBabyTime(FindParentsDetailActivity.this,b.birthday);
							else
								baby = baby + "\n" + getString(((b.sex==1)?R.string.boy:R.string.girl)) + "/" + DateUtility.formatBabyTime(FindParentsDetailActivity.this,b.birthday);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					txtBaby.setText(baby);
					// 需求
					try {
						// Column 8 value 0 selects demand0 and any other value selects demand1; if
						// the read fails, demand0 is shown.
						int integer = cursor.getInt(8);
						txtDemand.setText(String.format(
								getString(R.string.lbl_publish_find_parents_demand),
								((integer==0)?getString(R.string.lbl_publish_find_parents_demand0):getString(R.string.lbl_publish_find_parents_demand1))));
					} catch (Exception e) {
						txtDemand.setText(String.format(
								getString(R.string.lbl_publish_find_parents_demand),
								getString(R.string.lbl_publish_find_parents_demand0)));
					}
					
					// 報價
					try {
						// Column 9 goes through the same URL and Base64 decoding as the times,
						// with a blank value on failure.
						String pay = URLDecoder.decode(cursor.getString(9), "utf-8");
						pay = new String(Base64.decode(pay.getBytes(), Base64.NO_WRAP));
						txtPay.setText(String.format(
								getString(R.string.lbl_publish_find_parents_pay),
								pay));
					} catch (Exception e) {
						txtPay.setText(String.format(
								getString(R.string.lbl_publish_find_parents_pay),
								""));
					}
					
					// 手機
					if(!parents.phone.equals("")) {
						// Mobile and home numbers are carried in the view tag. A tap opens the
						// dialer with a tel: URI rather than placing the call, and a failure to
						// start it is ignored.
						txtPhone.setText(parents.phone);
						txtPhone.setTag(parents.phone);
						txtPhone.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									Uri uri = Uri.parse("tel:"+v.getTag());
									Intent it = new Intent(Intent.ACTION_DIAL, uri);
									startActivity(it);
								} catch (Exception e) {	}
							}
						});
					}
					else {
						// An empty value hides both the label and the value, so no blank row
						// shows; the same rule holds for each contact field below.
						lblPhone.setVisibility(View.GONE);
						txtPhone.setVisibility(View.GONE);
					}
					// 家用電話
					if(!parents.tel.equals("")) {
						txtTel.setText(parents.tel);
						txtTel.setTag(parents.tel);
						txtTel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									Uri uri = Uri.parse("tel:"+v.getTag());
									Intent it = new Intent(Intent.ACTION_DIAL, uri);
									startActivity(it);
								} catch (Exception e) {	}
							}
						});
					}
					else {
						lblTel.setVisibility(View.GONE);
						txtTel.setVisibility(View.GONE);
					}
					// LINE
					if(!parents.line.equals("")) {
						txtLine.setText(parents.line);
						txtLine.setTag(parents.line);
						txtLine.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// LINE, WeChat and WhatsApp ids are copied rather than opened:
									// below API 11 through the older text ClipboardManager,
									// otherwise as a plain-text ClipData, followed by a toast in
									// both cases.
									String text = (String) v.getTag();
									if (Build.VERSION.SDK_INT < 11) {
										ClipboardManager clipboard = (ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(text);
									}
									else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("brameria", text);
										clipboard.setPrimaryClip(clip);
									}
									Toast.makeText(
											FindParentsDetailActivity.this,
											R.string.toast_publish_find_parents_im_copy,
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {}
							}
						});
					}
					else {
						lblLine.setVisibility(View.GONE);
						txtLine.setVisibility(View.GONE);
					}
					// WeChat
					if(!parents.wechat.equals("")) {
						txtWeChat.setText(parents.wechat);
						txtWeChat.setTag(parents.wechat);
						txtWeChat.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									String text = (String) v.getTag();
									if (Build.VERSION.SDK_INT < 11) {
										ClipboardManager clipboard = (ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(text);
									}
									else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("brameria", text);
										clipboard.setPrimaryClip(clip);
									}
									Toast.makeText(
											FindParentsDetailActivity.this,
											R.string.toast_publish_find_parents_im_copy,
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {}
							}
						});
					}
					else {
						lblWechat.setVisibility(View.GONE);
						txtWeChat.setVisibility(View.GONE);
					}
					// WhatsApp
					if(!parents.whatsapp.equals("")) {
						txtWhatsapp.setText(parents.whatsapp);
						txtWhatsapp.setTag(parents.whatsapp);
						txtWhatsapp.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								try {
									String text = (String) v.getTag();
									if (Build.VERSION.SDK_INT < 11) {
										ClipboardManager clipboard = (ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										clipboard.setText(text);
									}
									else {
										android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
												FindParentsDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
										ClipData clip = ClipData.newPlainText("brameria", text);
										clipboard.setPrimaryClip(clip);
									}
									Toast.makeText(
											FindParentsDetailActivity.this,
											R.string.toast_publish_find_parents_im_copy,
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {}
							}
						});
					}
					else {
						lblWhatsapp.setVisibility(View.GONE);
						txtWhatsapp.setVisibility(View.GONE);
					}
					// 其他事項
					try {
						// Column 10 is decoded only when non-empty; an empty remark or any
						// decoding failure hides the remark view instead of showing an empty
						// label.
						String remark = cursor.getString(10);
						if(!remark.equals("")) {
							remark = URLDecoder.decode(remark, "utf-8");
							remark = new String(Base64.decode(remark.getBytes(), Base64.NO_WRAP));
							txtRemark.setText(
								String.format(getString(R.string.lbl_publish_find_parents_remark), remark));
						}
						else
							txtRemark.setVisibility(View.GONE);
					} catch (Exception e) {
						txtRemark.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception escaping the field code above ends here: the trace is printed,
					// a toast is shown and the user is sent back.
					e.printStackTrace();
					Toast.makeText(
							FindParentsDetailActivity.this,
							R.string.toast_publish_find_parents_detail_fail,
							Toast.LENGTH_SHORT).show();
					FindParentsDetailActivity.this.onBackPressed();
				}
			}
			else {
				// Either no row matched the id with is_delete=0, or the query returned null.
				Log.d(TAG, "cursor==null");
				Toast.makeText(
						FindParentsDetailActivity.this,
						R.string.toast_publish_find_parents_detail_fail,
						Toast.LENGTH_SHORT).show();
				FindParentsDetailActivity.this.onBackPressed();
			}
		} catch (Exception e) {
			// A failing query lands here; on this path only the toast is shown and the screen
			// stays open.
			e.printStackTrace();
			Toast.makeText(
					FindParentsDetailActivity.this,
					R.string.toast_publish_find_parents_detail_fail,
					Toast.LENGTH_SHORT).show();
		} finally {
			// Closing here covers the success path and each early exit above.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandle = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as back, so it also plays the exit transition; other
            // items go to the superclass.
            case android.R.id.home:
            	FindParentsDetailActivity.this.onBackPressed();
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
                break;
        }

        return isHandle;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		
		// An empty Constants.CURRENT_USER_ID closes the screen each time it resumes, including the
		// first resume after onCreate.
		if(Constants.CURRENT_USER_ID.equals("")) {
			finish();
        }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the reverse slide replaces the default exit animation.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	/**
	 * Logs the action of each intent it receives and does nothing else with it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);
		}
	};
}
