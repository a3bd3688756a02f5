/*
 * Runs the profile form where a user enters or edits personal details, either as a parent (user
 * type 0) or as a nanny (any other type), who also gets a scheduling section. An intent extra
 * chooses the mode: 99 loads the current profile from the shared Constants and sends an update
 * task, and any other value starts a new registration that sends an insert task. The photo goes
 * through pick or capture, then crop, then upload, and the returned URL is kept in tmpImageUrl.
 * The tasks report back through broadcasts. The receiver, registered only between onResume and
 * onPause, then writes the local content-provider row, refreshes the in-memory profile in
 * Constants and closes the screen.
 */
package com.brameria.apps.brameria;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.brameria.apps.brameria.data.Nanny;
import com.brameria.apps.brameria.data.Parents;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.lazylist.ImageLoader;
import com.brameria.apps.brameria.task.DataNannySystemViewTask;
import com.brameria.apps.brameria.task.NannyInsertTask;
import com.brameria.apps.brameria.task.NannyUpdateTask;
import com.brameria.apps.brameria.task.ParentsInsertTask;
import com.brameria.apps.brameria.task.ParentsUpdateTask;
import com.brameria.apps.brameria.task.UploadImageTask;
import com.brameria.apps.brameria.utils.CrashHandler;
import com.brameria.apps.brameria.utils.DatePickerFragment;
import com.brameria.apps.brameria.utils.DateUtility;
import com.brameria.apps.brameria.utils.FullHeightListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LoginDataActivity extends AppCompatActivity {

	private String TAG = "LoginDataActivity";
	/**
	 * Mode flag read from the launching intent. It stays -1 only until onCreate runs. 99 is the
	 * default when the extra is missing, and the code treats 99 as editing the signed-in profile;
	 * any other value means a first-time registration.
	 */
	private int intentType = -1;

	private Toolbar toolbar;

	private File filePhoto;

	private Intent intentUser;

	private SharedPreferences pref;

	//上傳圖檔
	private ImageView imgPhoto;
	//姓名
	private EditText txtName;
	//性別
	private TextView rbSexM, rbSexF;
	/**
	 * 1 when the male option is chosen and 0 for female. The value is sent as-is in the "sex"
	 * field and compared against the stored profile's sex when the form is prefilled.
	 */
	private int rbSexIndex = 1;
	//生日
	private TextView txtBirthday;
	//Email
	private EditText txtEmail;
	//縣市
	private AppCompatSpinner spCity;
	//鄉鎮市
	private AppCompatSpinner spTown;
	//地址
	private EditText txtAddress;
	//聯絡電話
	private EditText txtPhone, txtTel;
	//LineID
	private EditText txtLine;
	//WeiXin
	private EditText txtWechat;
	//Whatsapp
	private EditText txtWhatsapp;
	//Nanny系統排單
	private LinearLayout layNanny;
	//是否加入系統排單
	private TextView rbSystemOn, rbSystemOff;
	/**
	 * Container for the nanny scheduling fields. It is shown only while rbSystemIndex is 1.
	 */
	private LinearLayout laySystem;
	//系統類型
	private AppCompatSpinner spNannySystem;
	/**
	 * Lists the scheduling systems. It is refreshed with the chosen system-city position, and its
	 * item ids are the system_id values that get saved.
	 */
	private NannySystemListAdapter mNannySystemListAdapter;
	//系統縣市
	private AppCompatSpinner spNannySystemCity;
	//警政服務證號碼
	private EditText txtLicence0, txtLicence1, txtLicence2;
	//培訓時數與年月
	private FullHeightListView lvTraining;
	/**
	 * Holds the training rows the user adds. Its toString() is the value stored and sent as
	 * "training".
	 */
	private NannyTrainingListAdapter mNannyTrainingListAdapter;
	private EditText txtTrainingYear, txtTrainingHour;
	private ImageView imgTrainingAdd;

	private int rbExpIndex = 0;
	/**
	 * 1 when the nanny opts into system scheduling, 0 otherwise. It decides which fields are
	 * validated, sent and stored, and whether laySystem is visible.
	 */
	private int rbSystemIndex = 0;

	private ArrayAdapter<String> adapterCity;
	private ArrayAdapter<String> adapterTown;
	/**
	 * Uses the same CITY_LIST as adapterCity, so the system-city spinner position and the
	 * address-city position share one index space.
	 */
	private ArrayAdapter<String> adapterNannySystemCity;

	/**
	 * These constants serve as request codes for startActivityForResult. The first two also record
	 * in userChooseTask which source the user picked, so the permission callback can resume that
	 * choice.
	 */
	private int TASK_USER_CHOOSE_CAMERA = 0;
	private int TASK_USER_CHOOSE_GALLERY = 1;
	private int TASK_USER_CROP = 2;
	private int userChooseTask = 0;

	/**
	 * URL of the uploaded photo, or "" when there is none. checkField rejects an empty value. It
	 * is filled from the intent or the stored profile, replaced when an upload succeeds and
	 * cleared when a capture or upload fails.
	 */
	private String tmpImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_data);

		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		// setDefaultUncaughtExceptionHandler is static, so calling it through the current thread
		// still installs CrashHandler for every thread in the process.
		Thread.currentThread().setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		//檢查動態權限
		Constants.checkPermission(this);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		intentUser = getIntent();
		// The same intent object is kept in intentUser. Later it supplies the login user id and is
		// reused to relaunch LoginIdentityActivity when a new user gives up.
		intentType = intentUser.getIntExtra("IntentLoginDataType", 99);
		Log.d(TAG, "intentType="+intentType);

		//上傳圖檔
		imgPhoto = (ImageView) findViewById(R.id.photo);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
		// In registration mode, a photo URL handed over by the previous screen is shown at once
		// and counts as the uploaded photo, so the photo check can pass without a new upload.
		if(intentType!=99&&intentUser.getStringExtra("IntentLoginDataPic")!=null){
			tmpImageUrl = intentUser.getStringExtra("IntentLoginDataPic");
			ImageLoader mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(tmpImageUrl, imgPhoto, true);
		}

		//姓名
		txtName = (EditText) findViewById(R.id.name);
		if(intentType!=99&&intentUser.getStringExtra("IntentLoginDataName")!=null){
			txtName.setText(intentUser.getStringExtra("IntentLoginDataName"));
		}
		//性別
		rbSexM = (TextView) findViewById(R.id.rbM);
		rbSexM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbSexIndex = 1;
				rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
				rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
			}
		});
		rbSexF = (TextView) findViewById(R.id.rbF);
		rbSexF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rbSexIndex = 0;
				rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
				rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
			}
		});
		// performClick reuses the female listener, so the index and both radio drawables change
		// together. Male is the layout default and needs no call.
		if(intentType!=99&&intentUser.getIntExtra("IntentLoginDataSex", 1)==0) rbSexF.performClick();

		//生日
		txtBirthday= (TextView) findViewById(R.id.birthday);
		// The tag holds the date in milliseconds that the picker opens on. It starts at now and is
		// replaced whenever a date is loaded or picked.
		txtBirthday.setTag(System.currentTimeMillis());
		txtBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "txtBirthday onClick");
				// The picker does not return a value here. The chosen date comes back as a
				// BroadcastDatePickerSet broadcast, which the receiver writes into this field and
				// its tag.
				DialogFragment newFragment = new DatePickerFragment(Constants.TYPE_DATE_PICKER_DEC, (Long) v.getTag());
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		//Email
		txtEmail = (EditText) findViewById(R.id.email);
		if(intentType!=99&&intentUser.getStringExtra("IntentLoginDataEmail")!=null){
			txtEmail.setText(intentUser.getStringExtra("IntentLoginDataEmail"));
		}

		//縣市
		spCity = (AppCompatSpinner) findViewById(R.id.spCity);
		adapterCity = new ArrayAdapter<String>(this, R.layout.spinner_item_city_town, Constants.CITY_LIST);
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(adapterCity);
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// CITY_TOWN_COUNT holds running totals of towns per city, and TOWN_LIST is one
				// flat array of all towns. For example, with totals {12, 20}, city 0 gets
				// TOWN_LIST[0..11], and city 1 gets 20-12 = 8 towns starting at index 12. That
				// slice becomes the town spinner's adapter.
				int townCount = 0;
				int townStartPosition = 0;
				int selectPosition = spCity.getSelectedItemPosition();
				if(selectPosition==0) {
					townCount = Constants.CITY_TOWN_COUNT[0];
				}else{
					townCount = Constants.CITY_TOWN_COUNT[selectPosition]-Constants.CITY_TOWN_COUNT[selectPosition-1];
					townStartPosition = Constants.CITY_TOWN_COUNT[selectPosition-1];
				}
				String[] newTownList = new String[townCount];
				System.arraycopy(Constants.TOWN_LIST, townStartPosition, newTownList, 0, townCount);
				adapterTown = new ArrayAdapter<String>(LoginDataActivity.this, R.layout.spinner_item_city_town, newTownList);
				adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// A new adapter replaces the previous one, so the town selection falls back to the
				// first entry each time the city changes.
				spTown.setAdapter(adapterTown);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//鄉鎮市
		spTown = (AppCompatSpinner) findViewById(R.id.spTown);
		//地址
		txtAddress = (EditText) findViewById(R.id.address);
		//聯絡電話與手機
		txtPhone = (EditText) findViewById(R.id.phone);
		txtTel = (EditText) findViewById(R.id.tel);
		//LineID
		txtLine = (EditText) findViewById(R.id.line);
		//WeiXin
		txtWechat = (EditText) findViewById(R.id.wechat);
		//Whatsapp
		txtWhatsapp = (EditText) findViewById(R.id.whatsapp);

		//保母系統
		layNanny = (LinearLayout) findViewById(R.id.layNanny);
		laySystem = (LinearLayout) findViewById(R.id.laySystem);
		// Parents never see the nanny section, and its widgets are never looked up, so every
		// nanny-only field stays null. Later code reaches them only when the user type is not 0 or
		// rbSystemIndex is 1.
		if(Constants.CURRENT_USER_TYPE==0){
			layNanny.setVisibility(View.GONE);
		}else {
			//是否加入系統排單
			rbSystemOff = (TextView) findViewById(R.id.rbSystemOff);
			// The on/off pair works like radio buttons. Each click sets rbSystemIndex, shows or
			// hides laySystem and swaps both drawables.
			rbSystemOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbSystemIndex = 0;
					laySystem.setVisibility(View.GONE);
					rbSystemOff.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
					rbSystemOn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
				}
			});
			rbSystemOn = (TextView) findViewById(R.id.rbSystemOn);
			rbSystemOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbSystemIndex = 1;
					laySystem.setVisibility(View.VISIBLE);
					rbSystemOff.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
					rbSystemOn.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
				}
			});
			//系統類型
			spNannySystem = (AppCompatSpinner) findViewById(R.id.spNannySystem);
			mNannySystemListAdapter = new NannySystemListAdapter(this, 0);
			spNannySystem.setAdapter(mNannySystemListAdapter);
			// The request carries the language and the last update time saved in preferences (0 if
			// never saved). The task runs in the background, and its completion arrives as
			// BroadcastDataNannySystemViewSuccess, which refreshes the adapter.
			HashMap<String, String> dataHttpList = new HashMap<String, String>();
			dataHttpList.put("lang", Constants.SYSTEM_LANG);
			dataHttpList.put("date", "" + pref.getLong("pref_updated_data_nanny_system", 0));
			new DataNannySystemViewTask(this, dataHttpList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			//系統縣市
			spNannySystemCity = (AppCompatSpinner) findViewById(R.id.spNannySystemCity);
			adapterNannySystemCity = new ArrayAdapter<String>(this, R.layout.spinner_item_city_town, Constants.CITY_LIST);
			adapterNannySystemCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spNannySystemCity.setAdapter(adapterNannySystemCity);
			spNannySystemCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Each system-city change reloads the system list for that city position. The
					// saved system_id is later looked up within that filtered list.
					mNannySystemListAdapter.refresh(spNannySystemCity.getSelectedItemPosition());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			//警政服務證號碼
			txtLicence0 = (EditText) findViewById(R.id.license_0);
			txtLicence1 = (EditText) findViewById(R.id.license_1);
			txtLicence2 = (EditText) findViewById(R.id.license_2);
			//培訓時數與年月
			lvTraining = (FullHeightListView) findViewById(R.id.lvTraining);
			// The list starts empty. It is filled from the stored training string when an existing
			// nanny is edited.
			mNannyTrainingListAdapter = new NannyTrainingListAdapter(this, "");
			lvTraining.setAdapter(mNannyTrainingListAdapter);
			txtTrainingYear = (EditText) findViewById(R.id.training_year);
			txtTrainingHour = (EditText) findViewById(R.id.training_hour);
			imgTrainingAdd = (ImageView) findViewById(R.id.training_add);
			imgTrainingAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both year and hours must be non-empty to add a row. After an add, the inputs
					// are cleared for the next entry; otherwise a toast explains the error.
					if (!txtTrainingYear.getText().toString().equals("")&&!txtTrainingHour.getText().toString().equals("")) {
						mNannyTrainingListAdapter.addItem(txtTrainingYear.getText().toString(), txtTrainingHour.getText().toString());
						txtTrainingYear.setText("");
						txtTrainingHour.setText("");
					} else {
						Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_error_training, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		//填入原有資訊
		if(intentType==99) {
			// Any exception while prefilling closes the screen with the back animation. That
			// covers an undecodable URL-encoded name or address and a missing current profile.
			try {
				if (Constants.CURRENT_USER_TYPE == 0) {
					tmpImageUrl = Constants.CURRENT_PARENTS.photo;
					//姓名
					txtName.setText(URLDecoder.decode(Constants.CURRENT_PARENTS.name, "utf-8"));
					//性別
					if(Constants.CURRENT_PARENTS.sex==1){
						rbSexIndex = 1;
						rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
						rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
					}else{
						rbSexIndex = 0;
						rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
						rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
					}
					//生日
					txtBirthday.setText(Constants.CURRENT_PARENTS.birthday);
					// Keeps the picker's start date in step with the stored birthday string.
					txtBirthday.setTag(DateUtility.getMillisFromYMD2(Constants.CURRENT_PARENTS.birthday));
					//Email
					txtEmail.setText(Constants.CURRENT_PARENTS.email);
					//縣市
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int townCount = 0;
							int townStartPosition = 0;
							// The stored city_id is used directly as the spinner position. The
							// town range is then worked out with the same running-total rule as
							// the city listener.
							int selectPosition = Constants.CURRENT_PARENTS.city_id;
							spCity.setSelection(selectPosition);
							if(selectPosition==0) {
								townCount = Constants.CITY_TOWN_COUNT[0];
							}else{
								townCount = Constants.CITY_TOWN_COUNT[selectPosition]-Constants.CITY_TOWN_COUNT[selectPosition-1];
								townStartPosition = Constants.CITY_TOWN_COUNT[selectPosition-1];
							}
							String[] newTownList = new String[townCount];
							System.arraycopy(Constants.TOWN_LIST, townStartPosition, newTownList, 0, townCount);
							adapterTown = new ArrayAdapter<String>(LoginDataActivity.this, R.layout.spinner_item_city_town, newTownList);
							adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spTown.setAdapter(adapterTown);
							// A second delay lets the spinner take the new town adapter before a
							// position within it is selected.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(Constants.CURRENT_PARENTS.city_id ==0){
										spTown.setSelection(Constants.CURRENT_PARENTS.town_id);
									}else{
										// town_id is a global index into TOWN_LIST, so the city's
										// start offset is subtracted to get the spinner position.
										// For example, town_id 15 in city 1 with running totals
										// {12, 20} selects position 15-12 = 3.
										spTown.setSelection(Constants.CURRENT_PARENTS.town_id-Constants.CITY_TOWN_COUNT[Constants.CURRENT_PARENTS.city_id-1]);
									}
								}
							}, 200);
						}
					}, 200);
					//地址
					txtAddress.setText(URLDecoder.decode(Constants.CURRENT_PARENTS.address, "utf-8"));
					//聯絡電話
					txtPhone.setText(Constants.CURRENT_PARENTS.phone);
					txtTel.setText(Constants.CURRENT_PARENTS.tel);
					//LineID
					txtLine.setText(Constants.CURRENT_PARENTS.line);
					//WeiXin
					txtWechat.setText(Constants.CURRENT_PARENTS.wechat);
					//Whatsapp
					txtWhatsapp.setText(Constants.CURRENT_PARENTS.whatsapp);
				}else{//Nanny
					// The nanny prefill repeats the parent steps field for field, then adds the
					// scheduling section.
					tmpImageUrl = Constants.CURRENT_NANNY.photo;
					//姓名
					txtName.setText(URLDecoder.decode(Constants.CURRENT_NANNY.name, "utf-8"));
					//性別
					if(Constants.CURRENT_NANNY.sex==1){
						rbSexIndex = 1;
						rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
						rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
					}else{
						rbSexIndex = 0;
						rbSexM.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_off, 0, 0, 0);
						rbSexF.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_radio_on, 0, 0, 0);
					}
					//生日
					txtBirthday.setText(Constants.CURRENT_NANNY.birthday);
					txtBirthday.setTag(DateUtility.getMillisFromYMD2(Constants.CURRENT_NANNY.birthday));
					//Email
					txtEmail.setText(Constants.CURRENT_NANNY.email);
					//縣市
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int townCount = 0;
							int townStartPosition = 0;
							int selectPosition = Constants.CURRENT_NANNY.city_id;
							spCity.setSelection(selectPosition);
							if(selectPosition==0) {
								townCount = Constants.CITY_TOWN_COUNT[0];
							}else{
								townCount = Constants.CITY_TOWN_COUNT[selectPosition]-Constants.CITY_TOWN_COUNT[selectPosition-1];
								townStartPosition = Constants.CITY_TOWN_COUNT[selectPosition-1];
							}
							String[] newTownList = new String[townCount];
							System.arraycopy(Constants.TOWN_LIST, townStartPosition, newTownList, 0, townCount);
							adapterTown = new ArrayAdapter<String>(LoginDataActivity.this, R.layout.spinner_item_city_town, newTownList);
							adapterTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spTown.setAdapter(adapterTown);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(Constants.CURRENT_NANNY.city_id ==0){
										spTown.setSelection(Constants.CURRENT_NANNY.town_id);
									}else{
										spTown.setSelection(Constants.CURRENT_NANNY.town_id-Constants.CITY_TOWN_COUNT[Constants.CURRENT_NANNY.city_id-1]);
									}
								}
							}, 200);
						}
					}, 200);
					//地址
					txtAddress.setText(URLDecoder.decode(Constants.CURRENT_NANNY.address, "utf-8"));
					//聯絡電話
					txtPhone.setText(Constants.CURRENT_NANNY.phone);
					txtTel.setText(Constants.CURRENT_NANNY.tel);
					//LineID
					txtLine.setText(Constants.CURRENT_NANNY.line);
					//WeiXin
					txtWechat.setText(Constants.CURRENT_NANNY.wechat);
					//Whatsapp
					txtWhatsapp.setText(Constants.CURRENT_NANNY.whatsapp);
					//是否加入系統排單
					rbSystemIndex = Constants.CURRENT_NANNY.system_id==-1?0:1;
					rbSystemOff.setCompoundDrawablesRelativeWithIntrinsicBounds(rbSystemIndex==0?R.drawable.ic_radio_on:R.drawable.ic_radio_off, 0, 0, 0);
					rbSystemOn.setCompoundDrawablesRelativeWithIntrinsicBounds(rbSystemIndex==1?R.drawable.ic_radio_on:R.drawable.ic_radio_off, 0, 0, 0);
					laySystem.setVisibility(rbSystemIndex==0?View.GONE:View.VISIBLE);
					if(rbSystemIndex==1) {
						//系統縣市
						spNannySystemCity.setSelection(Constants.CURRENT_NANNY.system_city_id);
						//系統類型
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								spNannySystem.setSelection(mNannySystemListAdapter.search(Constants.CURRENT_NANNY.system_id));
							}
						}, 1000);
						//警政服務證號碼
						String[] aryLicence = Constants.CURRENT_NANNY.licence.split(",");
						try {
							txtLicence0.setText(URLDecoder.decode(aryLicence[0], "utf-8"));
						} catch (Exception e) {
							txtLicence0.setText("");
						}
						try {
							txtLicence1.setText(aryLicence[1]);
						} catch (Exception e) {
							txtLicence1.setText("");
						}
						try {
							txtLicence2.setText(aryLicence[2]);
						} catch (Exception e) {
							txtLicence2.setText("");
						}
						//培訓時數與年月
						mNannyTrainingListAdapter.refresh(Constants.CURRENT_NANNY.training);
					}
				}
				// The photo load runs after either branch has set tmpImageUrl from the stored
				// profile.
				ImageLoader mImageLoader = new ImageLoader(this);
				mImageLoader.DisplayImage(tmpImageUrl, imgPhoto, true);
			}catch (Exception e){
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				finish();
			}
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Registration is paired with onResume, so task results and picked dates are handled only
		// while this screen is in the foreground.
		if(receiver!=null) unregisterReceiver(receiver);
	}

	@Override
	protected void onResume(){
		super.onResume();

		// These actions are the replies from the date picker, the image upload, the insert and
		// update tasks for both user types, and the system-list fetch.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BroadcastUploadImageSuccess");
		filter.addAction("BroadcastUploadImageFail");

		filter.addAction("BroadcastDatePickerSet");

		filter.addAction("BroadcastLoginDataInsertSuccess");
		filter.addAction("BroadcastLoginDataInsertFail");

		filter.addAction("BroadcastParentsUpdateSuccess");
		filter.addAction("BroadcastParentsUpdateFail");

		filter.addAction("BroadcastNannyUpdateSuccess");
		filter.addAction("BroadcastNannyUpdateFail");

		filter.addAction("BroadcastDataNannySystemViewSuccess");

		try{
			registerReceiver(receiver, filter);
		}catch (Exception ex){
		}
	}

	/**
	 * Central result handler. The one-shot tasks started from this screen report only through
	 * these broadcasts, so saving the local copy and leaving the screen happen here and not where
	 * the tasks are launched.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action=" + action);
			// The adapter is null for parents, because the nanny section was never set up. The
			// guard keeps that broadcast from touching missing widgets.
			if (action.equals("BroadcastDataNannySystemViewSuccess") && mNannySystemListAdapter != null) {
				mNannySystemListAdapter.refresh(spNannySystemCity.getSelectedItemPosition());
			//上傳圖檔成功
			} else if (action.equals("BroadcastUploadImageSuccess")) {
				// Only a successful upload makes the photo count for checkField. The masked
				// preview was already shown when cropping finished.
				tmpImageUrl = intent.getStringExtra("IntentUploadImage");
			//上傳圖檔失敗
			} else if (action.equals("BroadcastUploadImageFail")) {
				// Clearing the URL and the preview forces the user to choose a photo again before
				// the form can pass the check.
				tmpImageUrl = "";
				imgPhoto.setImageResource(android.R.color.transparent);
				Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_picker_gallery_fail, Toast.LENGTH_LONG).show();
			//選取日期
			} else if (action.equals("BroadcastDatePickerSet")) {
				txtBirthday.setText(intent.getStringExtra("IntentDatePickerSet"));
				txtBirthday.setTag(DateUtility.getMillisFromYMD2(intent.getStringExtra("IntentDatePickerSet")));
			//家長-更新資料失敗 or 保母-更新資料失敗
			} else if (action.equals("BroadcastParentsUpdateFail") ||
					action.equals("BroadcastNannyUpdateFail")) {
				Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_update_fail, Toast.LENGTH_SHORT).show();
			//家長-更新資料成功 or 保母-更新資料成功
			} else if (action.equals("BroadcastParentsUpdateSuccess") ||
					action.equals("BroadcastNannyUpdateSuccess")) {
				// Runs after the server accepts an edit. The same form values that were sent are
				// written to the local table and copied into the shared profile object, so the
				// rest of the app sees the change without reloading.
				try {
					if(Constants.CURRENT_USER_TYPE==0){
						ContentValues value = new ContentValues();
						value.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						value.put("sex", rbSexIndex);
						value.put("birthday", txtBirthday.getText().toString());
						value.put("email", txtEmail.getText().toString());
						// Stores the city position and a global town index. The town index is the
						// city's start offset in TOWN_LIST plus the town spinner position, the
						// reverse of the prefill calculation.
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						value.put("city_id", city_town_code);
						value.put("town_id", city_town);
						value.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						value.put("phone", txtPhone.getText().toString());
						value.put("tel", txtTel.getText().toString());
						value.put("line", txtLine.getText().toString());
						value.put("wechat", txtWechat.getText().toString());
						value.put("whatsapp", txtWhatsapp.getText().toString());
						value.put("photo", tmpImageUrl);
						value.put("device_type", 0);
						value.put("device_token", Constants.CURRENT_DEVICE_TOKEN);
						value.put("arn", intent.getStringExtra("IntentUserArn"));
						value.put("is_delete", 0);
						// The update time is the device clock adjusted by Constants.TIME_GAP. The
						// same value goes into the row and the in-memory profile so the two match.
						long UpdateTime = new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP;
						value.put("updated", UpdateTime);
						// Only the row whose _id equals the signed-in user id is updated.
						getContentResolver().update(DBInfo.ParentsTable.CONTENT_URI, value, "_id='"+Constants.CURRENT_USER_ID+"'", null);
						Constants.CURRENT_PARENTS.name = URLEncoder.encode(txtName.getText().toString(), "utf-8");
						Constants.CURRENT_PARENTS.sex = rbSexIndex;
						Constants.CURRENT_PARENTS.birthday = txtBirthday.getText().toString();
						Constants.CURRENT_PARENTS.email = txtEmail.getText().toString();
						Constants.CURRENT_PARENTS.city_id = city_town_code;
						Constants.CURRENT_PARENTS.town_id = city_town;
						Constants.CURRENT_PARENTS.address = URLEncoder.encode(txtAddress.getText().toString(), "utf-8");
						Constants.CURRENT_PARENTS.phone = txtPhone.getText().toString();
						Constants.CURRENT_PARENTS.tel = txtTel.getText().toString();
						Constants.CURRENT_PARENTS.line = txtLine.getText().toString();
						Constants.CURRENT_PARENTS.wechat = txtWechat.getText().toString();
						Constants.CURRENT_PARENTS.whatsapp = txtWhatsapp.getText().toString();
						Constants.CURRENT_PARENTS.photo = tmpImageUrl;
						Constants.CURRENT_PARENTS.device_type = 0;
						Constants.CURRENT_PARENTS.device_token = Constants.CURRENT_DEVICE_TOKEN;
						Constants.CURRENT_PARENTS.arn = intent.getStringExtra("IntentUserArn");
						Constants.CURRENT_PARENTS.is_delete = 0;
						Constants.CURRENT_PARENTS.updated = UpdateTime;
						// Only one profile type is kept in memory at a time, so the other type's
						// object is dropped.
						Constants.CURRENT_NANNY = null;
					}else {
						ContentValues value = new ContentValues();
						value.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						value.put("sex", rbSexIndex);
						value.put("birthday", txtBirthday.getText().toString());
						value.put("email", txtEmail.getText().toString());
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						value.put("city_id", city_town_code);
						value.put("town_id", city_town);
						value.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						value.put("phone", txtPhone.getText().toString());
						value.put("tel", txtTel.getText().toString());
						value.put("line", txtLine.getText().toString());
						value.put("wechat", txtWechat.getText().toString());
						value.put("whatsapp", txtWhatsapp.getText().toString());
						value.put("photo", tmpImageUrl);
						// Opted-in nannies save the chosen system's id, city position, name,
						// licence and training. Opted-out nannies store -1, -1 and empty strings,
						// which the prefill code reads back as "not in the system".
						if (rbSystemIndex == 1) {
							//系統類型
							value.put("system_id", mNannySystemListAdapter.getItemId(spNannySystem.getSelectedItemPosition()));
							//系統縣市
							value.put("system_city_id", spNannySystemCity.getSelectedItemPosition());
							//系統名稱
							value.put("system_name", ((NannySystemListInfo) mNannySystemListAdapter.getItem(spNannySystem.getSelectedItemPosition())).name);
							//警政服務證號碼
							String licence = URLEncoder.encode(txtLicence0.getText().toString(), "utf-8") + "," + txtLicence1.getText().toString() + "," + txtLicence2.getText().toString();
							value.put("licence", licence);
							//培訓時數與年月
							value.put("training", mNannyTrainingListAdapter.toString());
						} else {
							//系統類型
							value.put("system_id", "-1");
							//系統縣市
							value.put("system_city_id", "-1");
							//系統名稱
							value.put("system_name", "");
							//警政服務證號碼
							value.put("licence", "");
							//培訓時數與年月
							value.put("training", "");
						}
						// The scheduling choice is also stored in its own "system" column.
						value.put("system", rbSystemIndex);
						long UpdateTime = new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP;
						value.put("updated", UpdateTime);
						getContentResolver().update(DBInfo.NannyTable.CONTENT_URI, value, "_id='"+Constants.CURRENT_USER_ID+"'", null);
						Constants.CURRENT_NANNY.name = URLEncoder.encode(txtName.getText().toString(), "utf-8");
						Constants.CURRENT_NANNY.sex = rbSexIndex;
						Constants.CURRENT_NANNY.birthday = txtBirthday.getText().toString();
						Constants.CURRENT_NANNY.email = txtEmail.getText().toString();
						Constants.CURRENT_NANNY.city_id = city_town_code;
						Constants.CURRENT_NANNY.town_id = city_town;
						Constants.CURRENT_NANNY.address = URLEncoder.encode(txtAddress.getText().toString(), "utf-8");
						Constants.CURRENT_NANNY.phone = txtPhone.getText().toString();
						Constants.CURRENT_NANNY.tel = txtTel.getText().toString();
						Constants.CURRENT_NANNY.line = txtLine.getText().toString();
						Constants.CURRENT_NANNY.wechat = txtWechat.getText().toString();
						Constants.CURRENT_NANNY.whatsapp = txtWhatsapp.getText().toString();
						Constants.CURRENT_NANNY.photo = tmpImageUrl;
						if (rbSystemIndex == 1) {
							//系統類型
							Constants.CURRENT_NANNY.system_id = mNannySystemListAdapter.getItemId(spNannySystem.getSelectedItemPosition());
							//系統縣市
							Constants.CURRENT_NANNY.system_city_id = spNannySystemCity.getSelectedItemPosition();
							//系統名稱
							Constants.CURRENT_NANNY.system_name = ((NannySystemListInfo) mNannySystemListAdapter.getItem(spNannySystem.getSelectedItemPosition())).name;
							//警政服務證號碼
							String licence = URLEncoder.encode(txtLicence0.getText().toString(), "utf-8") + "," +
									txtLicence1.getText().toString() + "," +
									txtLicence2.getText().toString();
							Constants.CURRENT_NANNY.licence = licence;
							//培訓時數與年月
							Constants.CURRENT_NANNY.training = mNannyTrainingListAdapter.toString();
						} else {
							//系統類型
							Constants.CURRENT_NANNY.system_id = -1;
							//系統縣市
							Constants.CURRENT_NANNY.system_city_id = -1;
							//系統名稱
							Constants.CURRENT_NANNY.system_name = "";
							//警政服務證號碼
							Constants.CURRENT_NANNY.licence = "";
							//培訓時數與年月
							Constants.CURRENT_NANNY.training = "";
						}
						Constants.CURRENT_NANNY.system = rbSystemIndex;
						Constants.CURRENT_NANNY.updated = UpdateTime;
						Constants.CURRENT_PARENTS = null;
					}
					// The edit screen finishes back to whatever opened it, with the reverse
					// animation.
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
					finish();
				}catch (Exception ex){
					// A failure here, such as an encoding error, keeps the screen open so the user
					// can try again.
					Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_insert_fail, Toast.LENGTH_SHORT).show();
				}
			//寫入資料失敗
			} else if (action.equals("BroadcastLoginDataInsertFail")) {
				Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_insert_fail, Toast.LENGTH_SHORT).show();
			//寫入資料成功
			} else if (action.equals("BroadcastLoginDataInsertSuccess")) {
				// Runs after the server creates the account. The server-assigned id from the
				// broadcast becomes the row's _id, and the login user id comes from the launching
				// intent.
				try {
					if(Constants.CURRENT_USER_TYPE==0){
						ContentValues value = new ContentValues();
						value.put("_id", intent.getStringExtra("IntentUserID"));
						value.put("user", intentUser.getStringExtra("IntentLoginDataUserId"));
						value.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						value.put("sex", rbSexIndex);
						value.put("birthday", txtBirthday.getText().toString());
						value.put("email", txtEmail.getText().toString());
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						value.put("city_id", city_town_code);
						value.put("town_id", city_town);
						value.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						value.put("phone", txtPhone.getText().toString());
						value.put("tel", txtTel.getText().toString());
						value.put("line", txtLine.getText().toString());
						value.put("wechat", txtWechat.getText().toString());
						value.put("whatsapp", txtWhatsapp.getText().toString());
						value.put("photo", tmpImageUrl);
						value.put("device_type", 0);
						value.put("device_token", Constants.CURRENT_DEVICE_TOKEN);
						value.put("arn", intent.getStringExtra("IntentUserArn"));
						value.put("is_delete", 0);
						long UpdateTime = new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP;
						value.put("updated", UpdateTime);
						getContentResolver().insert(DBInfo.ParentsTable.CONTENT_URI, value);
						// Saves the user type and id in preferences, so they are available after
						// the app restarts.
						pref.edit().putInt("pref_user_type", 0).putString("pref_user_id", intent.getStringExtra("IntentUserID")).apply();
						// A fresh profile object replaces whatever was in memory, because no
						// current profile existed before registration.
						Constants.CURRENT_PARENTS = new Parents();
						Constants.CURRENT_PARENTS._id = intent.getStringExtra("IntentUserID");
						Constants.CURRENT_PARENTS.user = intentUser.getStringExtra("IntentLoginDataUserId");
						Constants.CURRENT_PARENTS.name = URLEncoder.encode(txtName.getText().toString(), "utf-8");
						Constants.CURRENT_PARENTS.sex = rbSexIndex;
						Constants.CURRENT_PARENTS.birthday = txtBirthday.getText().toString();
						Constants.CURRENT_PARENTS.email = txtEmail.getText().toString();
						Constants.CURRENT_PARENTS.city_id = city_town_code;
						Constants.CURRENT_PARENTS.town_id = city_town;
						Constants.CURRENT_PARENTS.address = URLEncoder.encode(txtAddress.getText().toString(), "utf-8");
						Constants.CURRENT_PARENTS.phone = txtPhone.getText().toString();
						Constants.CURRENT_PARENTS.tel = txtTel.getText().toString();
						Constants.CURRENT_PARENTS.line = txtLine.getText().toString();
						Constants.CURRENT_PARENTS.wechat = txtWechat.getText().toString();
						Constants.CURRENT_PARENTS.whatsapp = txtWhatsapp.getText().toString();
						Constants.CURRENT_PARENTS.photo = tmpImageUrl;
						Constants.CURRENT_PARENTS.device_type = 0;
						Constants.CURRENT_PARENTS.device_token = Constants.CURRENT_DEVICE_TOKEN;
						Constants.CURRENT_PARENTS.arn = intent.getStringExtra("IntentUserArn");
						Constants.CURRENT_PARENTS.is_delete = 0;
						Constants.CURRENT_PARENTS.updated = UpdateTime;
						Constants.CURRENT_NANNY = null;
					}else {
						ContentValues value = new ContentValues();
						value.put("_id", intent.getStringExtra("IntentUserID"));
						value.put("user", intentUser.getStringExtra("IntentLoginDataUserId"));
						value.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						value.put("sex", rbSexIndex);
						value.put("birthday", txtBirthday.getText().toString());
						value.put("email", txtEmail.getText().toString());
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						value.put("city_id", city_town_code);
						value.put("town_id", city_town);
						value.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						value.put("phone", txtPhone.getText().toString());
						value.put("tel", txtTel.getText().toString());
						value.put("line", txtLine.getText().toString());
						value.put("wechat", txtWechat.getText().toString());
						value.put("whatsapp", txtWhatsapp.getText().toString());
						value.put("photo", tmpImageUrl);
						// New nannies start with an experience value of "0,0,0" and 0 years. This
						// matches the "exp" sent in the insert request.
						value.put("exp", "0,0,0");
						value.put("exp_year", 0);
						if (rbSystemIndex == 1) {
							//系統類型
							value.put("system_id", mNannySystemListAdapter.getItemId(spNannySystem.getSelectedItemPosition()));
							//系統縣市
							value.put("system_city_id", spNannySystemCity.getSelectedItemPosition());
							//系統名稱
							value.put("system_name", ((NannySystemListInfo) mNannySystemListAdapter.getItem(spNannySystem.getSelectedItemPosition())).name);
							//警政服務證號碼
							String licence = URLEncoder.encode(txtLicence0.getText().toString(), "utf-8") + "," + txtLicence1.getText().toString() + "," + txtLicence2.getText().toString();
							value.put("licence", licence);
							//培訓時數與年月
							value.put("training", mNannyTrainingListAdapter.toString());
							// Here the flag is stored as the string "1" or "0". The in-memory
							// Nanny gets the int rbSystemIndex below.
							value.put("system", "1");
						} else {
							//系統類型
							value.put("system_id", "-1");
							//系統縣市
							value.put("system_city_id", "-1");
							//系統名稱
							value.put("system_name", "");
							//警政服務證號碼
							value.put("licence", "");
							//培訓時數與年月
							value.put("training", "");
							value.put("system", "0");
						}
						value.put("device_type", 0);
						value.put("device_token", Constants.CURRENT_DEVICE_TOKEN);
						value.put("arn", intent.getStringExtra("IntentUserArn"));
						value.put("is_delete", 0);
						long UpdateTime = new GregorianCalendar().getTimeInMillis() - Constants.TIME_GAP;
						value.put("updated", UpdateTime);
						getContentResolver().insert(DBInfo.NannyTable.CONTENT_URI, value);
						pref.edit().putInt("pref_user_type", 1).putString("pref_user_id", intent.getStringExtra("IntentUserID")).apply();
						Constants.CURRENT_NANNY = new Nanny();
						Constants.CURRENT_NANNY._id = intent.getStringExtra("IntentUserID");
						Constants.CURRENT_NANNY.user = intentUser.getStringExtra("IntentLoginDataUserId");
						Constants.CURRENT_NANNY.name = URLEncoder.encode(txtName.getText().toString(), "utf-8");
						Constants.CURRENT_NANNY.sex = rbSexIndex;
						Constants.CURRENT_NANNY.birthday = txtBirthday.getText().toString();
						Constants.CURRENT_NANNY.email = txtEmail.getText().toString();
						Constants.CURRENT_NANNY.city_id = city_town_code;
						Constants.CURRENT_NANNY.town_id = city_town;
						Constants.CURRENT_NANNY.address = URLEncoder.encode(txtAddress.getText().toString(), "utf-8");
						Constants.CURRENT_NANNY.phone = txtPhone.getText().toString();
						Constants.CURRENT_NANNY.tel = txtTel.getText().toString();
						Constants.CURRENT_NANNY.line = txtLine.getText().toString();
						Constants.CURRENT_NANNY.wechat = txtWechat.getText().toString();
						Constants.CURRENT_NANNY.whatsapp = txtWhatsapp.getText().toString();
						Constants.CURRENT_NANNY.photo = tmpImageUrl;
						Constants.CURRENT_NANNY.exp = "0,0,0";
						if (rbSystemIndex == 1) {
							//系統類型
							Constants.CURRENT_NANNY.system_id = mNannySystemListAdapter.getItemId(spNannySystem.getSelectedItemPosition());
							//系統縣市
							Constants.CURRENT_NANNY.system_city_id = spNannySystemCity.getSelectedItemPosition();
							//系統名稱
							Constants.CURRENT_NANNY.system_name = ((NannySystemListInfo) mNannySystemListAdapter.getItem(spNannySystem.getSelectedItemPosition())).name;
							//警政服務證號碼
							String licence = URLEncoder.encode(txtLicence0.getText().toString(), "utf-8") + "," + txtLicence1.getText().toString() + "," + txtLicence2.getText().toString();
							Constants.CURRENT_NANNY.licence = licence;
							//培訓時數與年月
							Constants.CURRENT_NANNY.training = mNannyTrainingListAdapter.toString();
						} else {
							//系統類型
							Constants.CURRENT_NANNY.system_id = -1;
							//系統縣市
							Constants.CURRENT_NANNY.system_city_id = -1;
							//系統名稱
							Constants.CURRENT_NANNY.system_name = "";
							//警政服務證號碼
							Constants.CURRENT_NANNY.licence = "";
							//培訓時數與年月
							Constants.CURRENT_NANNY.training = "";
						}
						Constants.CURRENT_NANNY.system = rbSystemIndex;
						Constants.CURRENT_NANNY.device_type = 0;
						Constants.CURRENT_NANNY.device_token = Constants.CURRENT_DEVICE_TOKEN;
						Constants.CURRENT_NANNY.arn = intent.getStringExtra("IntentUserArn");
						Constants.CURRENT_NANNY.is_delete = 0;
						Constants.CURRENT_NANNY.updated = UpdateTime;
						Constants.CURRENT_PARENTS = null;
					}

					// The user type is read back from preferences right after it was written.
					// Memory then matches the stored choice before MainActivity starts.
					Constants.CURRENT_USER_ID = intent.getStringExtra("IntentUserID");
					Constants.CURRENT_USER_TYPE = pref.getInt("pref_user_type", -1);
					// Registration ends by opening the main screen and closing this one, so Back
					// does not return to the form.
					Intent mainIntent = new Intent(LoginDataActivity.this, MainActivity.class);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
					finish();
				}catch (Exception ex){
					ex.printStackTrace();
					Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_insert_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Adds the right-side exit animation when the default back handling closes the activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key is intercepted. It returns true after showing the dialog, so the
		// key alone never leaves the form; only the give-up button does.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.dialog_login_data_title);
			dialog.setCancelable(false);
			// The message differs between abandoning a new registration and abandoning an edit.
			if (intentType!=99) {
				dialog.setMessage(R.string.dialog_login_data_msg);
			}else{
				dialog.setMessage(R.string.dialog_login_data_msg_modify);
			}
			// The positive button only dismisses the dialog and keeps the user on the form.
			dialog.setPositiveButton(R.string.dialog_login_data_cancel, null);
			dialog.setNegativeButton(R.string.dialog_login_data_give_up,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// A new user who gives up is sent back to LoginIdentityActivity with
							// the original intent and its extras. An editing user just returns to
							// the previous screen.
							if (intentType!=99) {
								intentUser.setClass(LoginDataActivity.this, LoginIdentityActivity.class);
								startActivity(intentUser);
							}
							overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
							finish();
							return;
						}
					});
			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_login_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The cancel menu item shows the same confirmation dialog as the Back key.
		if (id == R.id.action_menu_cancel) {
			Log.d(TAG, "action_menu_cancel");
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.dialog_login_data_title);
			dialog.setCancelable(false);
			if (intentType!=99) {
				dialog.setMessage(R.string.dialog_login_data_msg);
			}else{
				dialog.setMessage(R.string.dialog_login_data_msg_modify);
			}
			dialog.setPositiveButton(R.string.dialog_login_data_cancel, null);
			dialog.setNegativeButton(R.string.dialog_login_data_give_up,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (intentType!=99) {
								intentUser.setClass(LoginDataActivity.this, LoginIdentityActivity.class);
								startActivity(intentUser);
							}
							overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
							finish();
							return;
						}
					});
			dialog.show();
			return true;
		} else if (id == R.id.action_menu_complete) {
			Log.d(TAG, "action_menu_complete");
			//檢查必填欄位
			if(checkField()){
				Log.d(TAG, "\u901a\u904e\u6aa2\u67e5");
				HashMap<String, String> hash = new HashMap<String, String>();
				// Each branch builds the request map from the current form. A type other than 0 or
				// 1 sends nothing but still consumes the menu event.
				if(Constants.CURRENT_USER_TYPE==0) {
					try {
						hash.put("user", intentUser.getStringExtra("IntentLoginDataUserId"));
						hash.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						// Numbers are sent as strings because the request map holds only String
						// values.
						hash.put("sex", rbSexIndex + "");
						hash.put("birthday", txtBirthday.getText().toString());
						hash.put("email", txtEmail.getText().toString());
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						hash.put("city_id", city_town_code + "");
						hash.put("town_id", city_town + "");
						hash.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						hash.put("phone", txtPhone.getText().toString());
						hash.put("tel", txtTel.getText().toString());
						hash.put("line", txtLine.getText().toString());
						hash.put("wechat", txtWechat.getText().toString());
						hash.put("whatsapp", txtWhatsapp.getText().toString());
						hash.put("photo", tmpImageUrl);

						// Registration sends device type and token with an insert task. Editing
						// sends the current user id as both "mid" and "_id" with an update task.
						// Either task answers through the broadcasts handled by the receiver.
						if (intentType != 99) {
							hash.put("device_type", "0");
							hash.put("device_token", Constants.CURRENT_DEVICE_TOKEN);
							new ParentsInsertTask(this, hash, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							hash.put("mid", Constants.CURRENT_USER_ID);
							hash.put("_id", Constants.CURRENT_USER_ID);
							new ParentsUpdateTask(this, hash, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_insert_fail, Toast.LENGTH_SHORT).show();
					}
				}else if(Constants.CURRENT_USER_TYPE==1) {
					try {
						hash.put("user", intentUser.getStringExtra("IntentLoginDataUserId"));
						hash.put("name", URLEncoder.encode(txtName.getText().toString(), "utf-8"));
						hash.put("sex", rbSexIndex + "");
						hash.put("birthday", txtBirthday.getText().toString());
						hash.put("email", txtEmail.getText().toString());
						int city_town_code = spCity.getSelectedItemPosition();
						int city_town = 0;
						if (city_town_code == 0) {
							city_town = spTown.getSelectedItemPosition();
						} else {
							city_town = Constants.CITY_TOWN_COUNT[city_town_code - 1] + spTown.getSelectedItemPosition();
						}
						hash.put("city_id", city_town_code + "");
						hash.put("town_id", city_town + "");
						hash.put("address", URLEncoder.encode(txtAddress.getText().toString(), "utf-8"));
						hash.put("phone", txtPhone.getText().toString());
						hash.put("tel", txtTel.getText().toString());
						hash.put("line", txtLine.getText().toString());
						hash.put("wechat", txtWechat.getText().toString());
						hash.put("whatsapp", txtWhatsapp.getText().toString());
						hash.put("photo", tmpImageUrl);
						// The nanny request uses the same opted-in versus opted-out values that
						// the receiver later stores locally.
						if (rbSystemIndex == 1) {
							//系統類型
							hash.put("system_id", mNannySystemListAdapter.getItemId(spNannySystem.getSelectedItemPosition()) + "");
							//系統縣市
							hash.put("system_city_id", spNannySystemCity.getSelectedItemPosition() + "");
							//系統名稱
							hash.put("system_name", ((NannySystemListInfo) mNannySystemListAdapter.getItem(spNannySystem.getSelectedItemPosition())).name);
							//警政服務證號碼
							String licence = URLEncoder.encode(txtLicence0.getText().toString(), "utf-8") + "," + txtLicence1.getText().toString() + "," + txtLicence2.getText().toString();
							hash.put("licence", licence);
							//培訓時數與年月
							hash.put("training", mNannyTrainingListAdapter.toString());
						} else {
							//系統類型
							hash.put("system_id", "-1");
							//系統縣市
							hash.put("system_city_id", "-1");
							//系統名稱
							hash.put("system_name", "");
							//警政服務證號碼
							hash.put("licence", "");
							//培訓時數與年月
							hash.put("training", "");
						}

						if (intentType != 99) {
							hash.put("device_type", "0");
							hash.put("device_token", Constants.CURRENT_DEVICE_TOKEN);
							// The starting experience value is sent only on insert. Updates leave
							// experience out of the request.
							hash.put("exp", "0,0,0");
							new NannyInsertTask(this, hash, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							hash.put("mid", Constants.CURRENT_USER_ID);
							hash.put("_id", Constants.CURRENT_USER_ID);
							new NannyUpdateTask(this, hash, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_insert_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult() requestCode=" + requestCode);
		switch (requestCode) {
			// When storage permission is granted, the source the user chose before the prompt is
			// opened. A denial leaves the form unchanged.
			case Constants.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					if(userChooseTask==TASK_USER_CHOOSE_CAMERA){
						cameraIntent();
					}else if(userChooseTask==TASK_USER_CHOOSE_GALLERY){
						galleryIntent();
					}
				}
				break;
		}
	}

	/**
	 * Shows the photo source menu. Choice 0 opens the gallery, 1 the camera and 2 closes the menu.
	 */
	private void selectImage() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.label_login_data_picker);
		builder.setItems(R.array.array_login_data_picker, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// checkPermission is called before the switch. When it returns false, the choice
				// is only recorded in userChooseTask, and onRequestPermissionsResult opens the
				// source once permission is granted.
				boolean result = Constants.checkPermission(LoginDataActivity.this);

				switch (item) {
					case 0:
						userChooseTask = TASK_USER_CHOOSE_GALLERY;
						if (result){
							galleryIntent();
						}
						break;
					case 1:
						userChooseTask = TASK_USER_CHOOSE_CAMERA;
						if (result){
							cameraIntent();
						}
						break;
					case 2:
						dialog.dismiss();
						break;
				}
			}
		});
		builder.show();
	}

	private void galleryIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The request code tells onActivityResult to treat the result as a picked image URI.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.label_login_data_picker_gallery)), TASK_USER_CHOOSE_GALLERY);
	}

	private void cameraIntent(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// No output location is given, so the camera returns a small bitmap in the result's "data"
		// extra. onCaptureImageResult reads that bitmap.
		startActivityForResult(intent, TASK_USER_CHOOSE_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current photo and tmpImageUrl stay
		// unchanged.
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "requestCode=" + requestCode);
			if (requestCode == TASK_USER_CHOOSE_GALLERY) {
				onSelectFromGalleryResult(data);
			} else if (requestCode == TASK_USER_CHOOSE_CAMERA) {
				onCaptureImageResult(data);
			}else if (requestCode == TASK_USER_CROP) {
				onCropAnImageResult();
			}
		}
	}

	private void onCaptureImageResult(Intent data) {
		// The captured bitmap is written to a new JPEG at quality 100. That file then serves as
		// both the crop source and the crop output.
		Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			// The file name is the current time in milliseconds under a Brameria folder on
			// external storage. mkdirs creates the folder on first use.
			filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + new GregorianCalendar().getTimeInMillis() + ".jpg");
			new File(filePhoto.getParent()).mkdirs();
			filePhoto.createNewFile();
			FileOutputStream fo = new FileOutputStream(filePhoto);
			fo.write(bytes.toByteArray());
			fo.close();
			Log.d(TAG, "filePhoto=" + filePhoto.getPath());

			Uri croppedImage = Uri.fromFile(filePhoto);
			startCrop(croppedImage);
		} catch (Exception ex) {
			ex.printStackTrace();
			tmpImageUrl = "";
			imgPhoto.setImageResource(android.R.color.transparent);
		}
	}

	private void onSelectFromGalleryResult(Intent data) {
		// For gallery picks, only the output file is prepared here. The picked URI is the crop
		// source and is not copied.
		filePhoto = new File(Environment.getExternalStorageDirectory(), "Brameria/" + new GregorianCalendar().getTimeInMillis() + ".jpg");
		new File(filePhoto.getParent()).mkdirs();
		Uri croppedImage = data.getData();
		startCrop(croppedImage);
	}

	/**
	 * The uri parameter is only the source image. The cropped result is always written to
	 * filePhoto, which onCropAnImageResult reads back.
	 */
	private void startCrop(Uri uri){
		Uri croppedImage = Uri.fromFile(filePhoto);
		// The crop output is a fixed 512 by 512 image.
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(512, 512, croppedImage);
		cropImage.setOutlineColor(0xFF03A9F4);
		cropImage.setSourceImage(uri);

		startActivityForResult(cropImage.getIntent(this), TASK_USER_CROP);
	}

	/**
	 * After cropping, the file is shown through the mask and uploaded at once. tmpImageUrl changes
	 * only when the upload broadcast reports success.
	 */
	private void onCropAnImageResult(){
		Log.d(TAG, "onCropAnImageResult()");
		//遮罩
		maskUserEnterPhoto(BitmapFactory.decodeFile(filePhoto.getAbsolutePath()));

		new UploadImageTask(LoginDataActivity.this, filePhoto, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Every check runs instead of stopping at the first failure, so all empty required fields are
	 * flagged at once. Licence parts are required only from a nanny who opted into system
	 * scheduling.
	 */
	private boolean checkField() {
		boolean isCurrent = true;
		if (tmpImageUrl.equals("")) {
			Toast.makeText(LoginDataActivity.this, R.string.toast_login_data_error_photo, Toast.LENGTH_SHORT).show();
			isCurrent = false;
		}
		if (txtName.getText().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			txtName.startAnimation(shake);
			txtName.setError(getString(R.string.toast_login_data_error_name));
			isCurrent = false;
		}
		if (txtBirthday.getText().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			txtBirthday.startAnimation(shake);
			txtBirthday.setError(getString(R.string.toast_login_data_error_birthday));
			isCurrent = false;
		}
		if (txtEmail.getText().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			txtEmail.startAnimation(shake);
			txtEmail.setError(getString(R.string.toast_login_data_error_email));
			isCurrent = false;
		}
		if (txtPhone.getText().toString().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			txtPhone.startAnimation(shake);
			txtPhone.setError(getString(R.string.toast_login_data_error_phone));
			isCurrent = false;
		}
		if(Constants.CURRENT_USER_TYPE==1&&rbSystemIndex==1) {
			if (txtLicence0.getText().toString().equals("")) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				txtLicence0.startAnimation(shake);
				txtLicence0.setError(getString(R.string.toast_login_data_error_license));
				isCurrent = false;
			}
			if (txtLicence1.getText().toString().equals("")) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				txtLicence1.startAnimation(shake);
				txtLicence1.setError(getString(R.string.toast_login_data_error_license));
				isCurrent = false;
			}
			if (txtLicence2.getText().toString().equals("")) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				txtLicence2.startAnimation(shake);
				txtLicence2.setError(getString(R.string.toast_login_data_error_license));
				isCurrent = false;
			}
		}
		return isCurrent;
	}

	/**
	 * Scales the photo to the mask drawable's size, then draws the mask with DST_IN. That keeps
	 * the photo's pixels only where the mask is opaque and weights them by the mask's alpha. The
	 * result is only a preview; the uploaded file is the unmasked crop.
	 */
	private void maskUserEnterPhoto(Bitmap bitmap){
		Bitmap bitOrigInal = bitmap;
		// If the cropped file cannot be decoded, the code falls back to a transparent resource for
		// the preview.
		if(bitOrigInal==null) bitOrigInal = BitmapFactory.decodeResource(getResources(), android.R.color.transparent);
		Canvas comboImage;
		//Mask
		Bitmap bitMask = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_dato);
		//BitmapImage
		Bitmap bitImage = Bitmap.createScaledBitmap(bitOrigInal, bitMask.getWidth(), bitMask.getHeight(), false);
		//Bitmaps
		Bitmap bitTarget = Bitmap.createBitmap(bitImage.getWidth(), bitImage.getHeight(), Bitmap.Config.ARGB_8888);
		comboImage = new Canvas();
		comboImage.setBitmap(bitTarget);
		//draw in bitmapImage
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		comboImage.drawBitmap(bitImage, 0, 0, paint);
		//draw in bitmapMask
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		comboImage.drawBitmap(bitMask, 0, 0, paint);
		// Resets the blend mode after the mask draw, so the Paint holds no mode.
		paint.setXfermode(null);

		imgPhoto.setImageBitmap(bitTarget);
		imgPhoto.invalidate();
	}
}
