/*
 * Robolectric tests that drive a baby's screens end to end against a test server started once for
 * the class. Before each test a fresh parent and baby are made through the app's own insert tasks.
 * The home screen is then reached the way a user gets there: through the login screen and a tap on
 * the baby list. Screens are stacked with open, which takes the intent the lower screen started
 * and pauses it, and unwound with close, which destroys the upper one and resumes the lower. Tasks
 * run on the thread pool and the main looper is idled after each step, so broadcasts and view
 * updates land before the assertions.
 */
package com.brameria.apps.brameria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.brameria.apps.brameria.baby.BabyGrowthDataActivity;
import com.brameria.apps.brameria.baby.BabyGrowthDiscussActivity;
import com.brameria.apps.brameria.baby.BabyGrowthFragment;
import com.brameria.apps.brameria.baby.BabyHWeightActivity;
import com.brameria.apps.brameria.baby.BabyHWeightDataActivity;
import com.brameria.apps.brameria.baby.BabyHeightFragment;
import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.baby.BabyManageActivity;
import com.brameria.apps.brameria.baby.BabyWeightFragment;
import com.brameria.apps.brameria.main.BabyRecordListInfo;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.BabyUpdateTask;
import com.brameria.apps.brameria.task.GrowthInsertTask;
import com.brameria.apps.brameria.task.HWeightInsertTask;
import com.brameria.apps.brameria.task.ParentsInsertTask;
import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.task.TemperatureInsertTask;
import com.brameria.apps.brameria.task.UploadImageTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A baby's screens, reached from the baby list: home, shown day, weather, QR code, managing and leaving, growth diary, height and weight. */
@RunWith(RobolectricTestRunner.class)
public class BabyHomeTest {
	/**
	 * Static across the class's tests, so each test's parent gets a new user name on the shared
	 * server: babyHome1, then babyHome2, and so on.
	 */
	private static int users;
	/**
	 * Base address of the test server, which a shared growth link must start with.
	 */
	private static String host;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Ids of the parent and the baby made for the current test, read from the extras of the
	 * broadcasts the insert tasks end with.
	 */
	private String user, baby;
	/**
	 * The main screen that openHome built last; the leaving test goes back to it to check the baby
	 * list.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startServer() throws Exception {
		host = TestSupport.startServer();
	}

	/** A parent with one baby on the server (as sign-in and the new-baby form leave them), and the relation sync of the sign-in. */
	@Before
	public void babyOnServer() throws Exception {
		// Storage is granted for the camera, crop and download steps. Location is denied, so the
		// home screen can only ask for it, and only the two weather tests grant it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// ++users runs before the concatenation, so the first test's user is babyHome1, not
		// babyHome0.
		run(new ParentsInsertTask(app, map("user", "babyHome" + ++users, "name", "Amy"), false));
		user = TestSupport.lastExtra("IntentUserID");
		// Name and relation title are URL-encoded, as the new-baby form sends them; sex 1 gives
		// the boy label and colour that the first test checks.
		run(new BabyInsertTask(app, map("mid", user, "name", enc("小寶"), "sex", "1", "birthday", "2024-01-15", "blood", "0",
				"allergen", "", "milk", "", "diaper", "", "photo", "", "bg", "", "remark", "", "relation_type", "0",
				"relation_title", enc("媽媽")), false));
		baby = TestSupport.lastExtra("IntentBabyDataID");
		run(new RelationViewTask(app, map("user_id", user), false));
	}

	@Test
	public void homeShowsTheBabyAndFourTabs() throws Exception {
		// With sex 1, the name line is the name plus the boy label, and the header takes the boy's
		// background colour.
		BabyMainActivity home = openHome().get();
		assertEquals("小寶 / " + home.getString(R.string.lbl_baby_main_sex_b), text(home, R.id.name));
		assertEquals(DateUtility.formatBabyTime(home, "2024-01-15"), text(home, R.id.birthday));
		assertEquals(ContextCompat.getColor(home, R.color.colorBoyBg), ((ColorDrawable) home.findViewById(R.id.bg).getBackground()).getColor());

		// The three arrays are parallel: index i holds tab i's button, title and highlight colour.
		int[] tabs = { R.id.btDaily, R.id.btGrowing, R.id.btVaccine, R.id.btToast };
		int[] titles = { R.string.tabs_baby_daily, R.string.tabs_baby_growth, R.string.tabs_baby_vaccine, R.string.tabs_baby_toast };
		int[] colors = { R.color.colorToolBabyDaily, R.color.colorToolBabyGrowing, R.color.colorToolBabyVaccine, R.color.colorToolBabyToast };
		for (int i = 3; i >= 0; i--) { // the daily tab is shown first, so it comes last
			home.findViewById(tabs[i]).performClick();
			assertEquals(home.getString(titles[i]), home.getTitle().toString());
			assertEquals(ContextCompat.getColor(home, colors[i]), ((TextView) home.findViewById(tabs[i])).getCurrentTextColor());
			// Only the daily tab (i 0) shows the sub bar. The growth and vaccine tabs (i 1 and 2)
			// hide the baby header, and the other two keep it.
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, home.findViewById(R.id.laySub).getVisibility());
			assertEquals(i == 1 || i == 2 ? View.GONE : View.VISIBLE, home.findViewById(R.id.layBabyMain).getVisibility());
		}
	}

	@Test
	public void dateBarAndPickerMoveTheShownDay() throws Exception {
		// Yesterday at a fixed 10:30:30 gives the record a known time of day for the formatted row
		// below.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 30);
		long yesterday = day.getTimeInMillis();
		// yesterday's temperature, as the temperature form sends it
		run(new TemperatureInsertTask(app, map("baby", baby, "times", "" + yesterday, "value", "36.5", "feel", "0", "remark", "",
				"user_type", "0", "user_id", user), false));
		BabyMainActivity home = openHome().get();
		TextView date = (TextView) home.findViewById(R.id.date);
		TextView temperature = (TextView) home.findViewById(R.id.temperature_last);

		// dateLeft steps the shown day back by one, onto yesterday, where the temperature record
		// is.
		home.findViewById(R.id.dateLeft).performClick();
		assertEquals(DateUtility.formatYearMonthDay(yesterday), date.getText().toString());
		String row = "36.5" + home.getString(R.string.lbl_baby_daily_temperature_unit) + " " + DateUtility.formatHMTime(yesterday)
				+ " ( " + home.getString(R.string.lbl_baby_daily_temperature_status_0) + " )";
		// The row loads after the day changes, so it is waited for rather than read at once.
		TestSupport.idleUntil(() -> row.equals(temperature.getText().toString()));

		// the picker opens on the shown day; the day before has no records
		DatePickerDialog picker = pickDate(date);
		// The picker shows yesterday's day of month, not today's, which shows that it opened on
		// the shown day.
		assertEquals(day.get(Calendar.DATE), picker.getDatePicker().getDayOfMonth());
		day.add(Calendar.DATE, -1);
		set(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		assertEquals(DateUtility.formatYearMonthDay(day.getTimeInMillis()), date.getText().toString());
		// An empty temperature line shows that changing the day also reloads that day's records.
		assertEquals("", temperature.getText().toString());

		home.findViewById(R.id.today).performClick();
		// today jumps back to the current date from any shown day.
		assertEquals(DateUtility.formatYearMonthDay(System.currentTimeMillis()), date.getText().toString());
	}

	/** The platform's geocoder, which finds the area (台北市) everywhere (Robolectric's keeps results per instance, and the app makes its own); it notes the thread that asks. */
	@Implements(Geocoder.class)
	public static class TaipeiGeocoder {
		/**
		 * The area every lookup returns. A test sets it to null to get an address with no area,
		 * and must put it back because the field is static and later tests see it.
		 */
		static String area = "台北市";
		/**
		 * The thread that ran the latest lookup, compared with the main looper's thread.
		 */
		static Thread asked;

		/**
		 * Replaces getFromLocation on every Geocoder while the shadow is configured: one address
		 * at the asked coordinates, whatever maxResults is.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			asked = Thread.currentThread();
			Address city = new Address(Locale.TAIWAN);
			city.setAdminArea(area);
			city.setLatitude(latitude);
			city.setLongitude(longitude);
			return Collections.singletonList(city);
		}
	}

	@Test
	@Config(shadows = TaipeiGeocoder.class)
	public void weatherComesWithTheFirstLocationGrant() throws Exception {
		// The last known position is set before the home screen starts, so it has a location to
		// look up once permission is granted.
		locateInTaipei();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean daytime = hour >= 6 && hour < 18; // the stand-in's period: day shows the high, night the low
		// the icon waits in the image loader's file cache, so no test reaches the weather bureau
		String icon = String.format(daytime ? Constants.URL_WEATHER_ICON_DAY : Constants.URL_WEATHER_ICON_NIGHT, "04");
		// A 7x7 JPEG is written under images/ plus the icon URL's hashCode, so the width check
		// below can only pass if the icon came from that file.
		jpeg(new File(app.getCacheDir(), "images/" + icon.hashCode()), 7, 7);

		ActivityController<BabyMainActivity> home = openHome();
		// Idling lets the new screen make its location permission request, which is then read back
		// from the shadow.
		idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
		assertEquals(Constants.PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION, asked.requestCode);
		// The grant is set in the shadow before the callback is called, so any permission check
		// inside the callback sees the permission as held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

		TextView temperature = (TextView) home.get().findViewById(R.id.temperature);
		// The test server answers 22° for the day period and 16° for the night period.
		TestSupport.idleUntil(() -> temperature.getText().toString().equals(daytime ? "22°" : "16°"));
		// The stored city is the geocoder's area with 臺 in place of 台, so the app rewrites the
		// area before storing it.
		assertEquals("臺北市", Constants.CURRENT_USER_CITY);
		assertNotSame(getMainLooper().getThread(), TaipeiGeocoder.asked); // the network lookup doesn't hold the screen
		ImageView weather = (ImageView) home.get().findViewById(R.id.weather);
		// Width 7 matches the cached JPEG, so the icon was read from the file cache and not
		// fetched.
		TestSupport.idleUntil(() -> weather.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) weather.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	@Config(shadows = TaipeiGeocoder.class)
	public void anAddressWithoutACityClearsTheLocation() throws Exception {
		// Permission is granted before the screen opens, so the lookup runs at once without a
		// request. The city is preset so that clearing it can be seen.
		locateInTaipei();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Constants.CURRENT_USER_CITY = "臺北市";
		TaipeiGeocoder.area = null;
		try {
			ActivityController<BabyMainActivity> home = openHome();
			// With the area null, the stored city must become "" while the screen stays open
			// rather than finishing.
			TestSupport.idleUntil(() -> Constants.CURRENT_USER_CITY.equals(""));
			assertFalse(home.get().isFinishing());
		} finally {
			// Restores the shared static area even when an assertion above fails.
			TaipeiGeocoder.area = "台北市";
		}
	}

	private void locateInTaipei() {
		// Turns on the network provider and gives it a last known position stamped with the
		// current time.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.04);
		here.setLongitude(121.56);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	@Test
	public void qrCodeCarriesTheBabyAfterTheDataEdit() throws Exception {
		ActivityController<BabyMainActivity> home = openHome();
		ActivityController<BabyManageActivity> manage = openManage(home);
		// layEdit reacts to touch events, so it gets a down and an up event rather than
		// performClick.
		tap(manage.get().findViewById(R.id.layEdit));
		Intent edit = shadowOf(manage.get()).getNextStartedActivity();
		assertEquals("com.brameria.apps.brameria.main.BabyDataActivity", edit.getComponent().getClassName());
		assertEquals(2, edit.getIntExtra("IntentBabyDataType", -1));
		assertEquals(baby, edit.getStringExtra("IntentBabyDataID"));
		assertEquals(Constants.CURRENT_BABY.relation_id, edit.getLongExtra("IntentBabyDataRelationID", -1));

		// what the data screen's save leaves behind: the new name on the server and the relation flag
		manage.pause();
		run(new BabyUpdateTask(app, map("_id", baby, "name", enc("小明")), false));
		Constants.UPDATE_FLAG_RELATION = true;
		manage.resume();
		// The new name only appears after the manage screen reloads it, so it is waited for.
		TestSupport.idleUntil(() -> text(manage.get(), R.id.name).startsWith("小明 / "));
		// Back finishes manage; close then destroys it and resumes home, whose name line must also
		// have changed.
		manage.get().onBackPressed();
		close(manage, home);

		assertTrue(text(home.get(), R.id.name).startsWith("小明 / "));
		home.get().findViewById(R.id.qrcode).performClick();
		idle();
		// The dialog is found by its fragment tag, and the baby's data is read from the "content"
		// argument as JSON.
		DialogFragment qr = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("qrcode");
		assertTrue(qr.getDialog().isShowing());
		// read as the baby list's join reads it
		JSONObject code = new JSONObject(qr.getArguments().getString("content"));
		assertEquals(baby, code.getString("_id"));
		// The name travels URL-encoded inside the code and is decoded here.
		assertEquals("小明", URLDecoder.decode(code.getString("name"), "utf-8"));
		assertEquals(1, code.getInt("sex"));
		assertEquals("2024-01-15", code.getString("birthday"));
	}

	@Test
	public void leavingTheBabyTakesItOffTheList() throws Exception {
		ActivityController<BabyMainActivity> home = openHome();
		ActivityController<BabyManageActivity> manage = openManage(home);
		assertTrue(TestSupport.onlyOwnBroadcasts("BroadcastRelationViewSuccess"));
		// The dialog's negative button is the one that carries out the disconnect.
		manage.get().findViewById(R.id.disconnect).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil(() -> manage.get().isFinishing());
		assertEquals(app.getString(R.string.toast_baby_manage_disconnect_success), ShadowToast.getTextOfLatestToast());
		// Each screen is closed in turn, down to main, and home must already be finishing because
		// the baby is gone.
		close(manage, home);
		assertTrue(home.get().isFinishing());
		close(home, main);

		ListView list = (ListView) main.get().findViewById(R.id.lvBabyList);
		// The left baby must drop out of the list once main resumes.
		TestSupport.idleUntil(() -> babyRow(list) == -1);
	}

	@Test
	public void growthEntryWithDateTextAndPictureIsAddedListedAndShared() throws Exception {
		ActivityController<BabyMainActivity> home = openHome();
		home.get().findViewById(R.id.btGrowing).performClick();
		// The growth tab's record button starts the growth form from the home screen.
		fragmentView(home.get(), BabyGrowthFragment.class).findViewById(R.id.record).performClick();
		ActivityController<BabyGrowthDataActivity> add = open(home, BabyGrowthDataActivity.class);
		BabyGrowthDataActivity form = add.get();

		// the picker opens on the day picked before
		set(pickDate(form.findViewById(R.id.layDate)), 2024, 4, 2);
		assertTrue(text(form, R.id.age).contains("2024-05-02"));
		assertEquals(2, pickDate(form.findViewById(R.id.layDate)).getDatePicker().getDayOfMonth());
		// Dismissing the picker makes the picture dialog the latest dialog for the next step.
		ShadowDialog.getLatestDialog().dismiss();

		EditText content = (EditText) form.findViewById(R.id.content);
		content.setText("第一次翻身");
		long t = SystemClock.uptimeMillis();
		// x 100000 is past any field width, so the up event falls on the right-hand icon whatever
		// size the layout gives the field.
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100000, 1, 0)); // the picture icon at its right
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a 40x30 bitmap in its "data" extra, which the form hands on to
		// the crop step.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// a landscape photo is cropped to 4:3 and kept at that shape
		assertEquals("4:3 40x30", crop.getIntExtra("aspectX", 0) + ":" + crop.getIntExtra("aspectY", 0) + " "
				+ crop.getIntExtra("outputX", 0) + "x" + crop.getIntExtra("outputY", 0));
		// CropImage is really built with the crop intent, so its own result code can be passed
		// back to the form.
		CropImage cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(form).receiveResult(crop, shadowOf(cropped).getResultCode(), null);
		// The picture panel becomes visible once the cropped picture has been handled.
		TestSupport.idleUntil(() -> form.findViewById(R.id.layPicture).getVisibility() == View.VISIBLE);

		form.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(form::isFinishing);
		assertEquals(app.getString(R.string.toast_baby_growth_insert_success), ShadowToast.getTextOfLatestToast());
		// After the form closes, the home screen resumes and reloads the growth list.
		close(add, home);

		ListView list = (ListView) fragmentView(home.get(), BabyGrowthFragment.class).findViewById(R.id.list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		// A row shows the content, then the writer's relation title, here 媽媽 from the set-up.
		assertEquals("第一次翻身 - 媽媽", text(row, R.id.content));
		assertTrue(text(row, R.id.date).endsWith(" - 2024-05-02"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.picture).getVisibility());

		row.findViewById(R.id.share).performClick();
		// Sharing starts a SEND intent from the home screen: the content on the first line and a
		// link on the test server on the second.
		Intent share = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String[] shared = share.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals("第一次翻身", shared[0]);
		assertTrue(shared[1], shared[1].startsWith(host + "/"));
	}

	@Test
	public void growthEntryIsOpenedEditedDownloadedAndDeleted() throws Exception {
		// A 20x20 JPEG is uploaded first. Its server path becomes the entry's picture, and its
		// last path part names the downloaded file.
		File photo = jpeg(File.createTempFile("growth", ".jpg"), 20, 20);
		run(new UploadImageTask(app, photo, false));
		// The entry's content is Base64 of the UTF-8 text, then URL-encoded, and the discussion
		// screen must show it as 散步.
		String picture = TestSupport.lastExtra("IntentUploadImage");
		// an entry as the growth form sends it
		run(new GrowthInsertTask(app, map("baby", baby, "user_type", "0", "user_id", user, "times", "" + DateUtility.getMillisFromYMD2("2024-03-01"),
				"is_organizer", "1", "content", enc(Base64.encodeToString("散步".getBytes("utf-8"), Base64.NO_WRAP)), "picture", picture), false));
		ActivityController<BabyMainActivity> home = openHome();
		home.get().findViewById(R.id.btGrowing).performClick();
		ListView list = (ListView) fragmentView(home.get(), BabyGrowthFragment.class).findViewById(R.id.list);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		row(list, 0).performClick();
		// Tapping the row opens the discussion screen from home, which is paused beneath it.
		ActivityController<BabyGrowthDiscussActivity> discuss = open(home, BabyGrowthDiscussActivity.class);
		assertEquals("散步", text(discuss.get(), R.id.content));

		discuss.get().findViewById(R.id.btEdit).performClick();
		// The edit form is opened from the discussion screen, so the discussion screen is the one
		// that resumes after the save.
		ActivityController<BabyGrowthDataActivity> edit = open(discuss, BabyGrowthDataActivity.class);
		EditText content = (EditText) edit.get().findViewById(R.id.content);
		assertEquals("散步", content.getText().toString());
		content.setText("去公園散步");
		edit.get().findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(() -> edit.get().isFinishing());
		close(edit, discuss);
		// The discussion screen reloads on resume and must show the edited text.
		TestSupport.idleUntil(() -> text(discuss.get(), R.id.content).equals("去公園散步"));

		discuss.get().findViewById(R.id.btDownload).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				Constants.LOCAL_DIR_NAME + "/" + picture.substring(picture.lastIndexOf('/') + 1));
		// The download lands in Pictures under LOCAL_DIR_NAME. An equal length with the uploaded
		// file shows the whole file arrived.
		TestSupport.idleUntil(() -> saved.length() == photo.length());

		// The negative button of the confirm dialog is the one that deletes.
		discuss.get().findViewById(R.id.btDel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idleUntil(() -> discuss.get().isFinishing());
		assertEquals(app.getString(R.string.toast_baby_growth_del_success), ShadowToast.getTextOfLatestToast());
		close(discuss, home);
		// Once the discussion screen closes, the growth list on home must be empty.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void heightAndWeightRecordsAreAddedEditedAndOnlyOwnDeleted() throws Exception {
		// a nanny's record of the baby: listed, but not this user's to delete
		run(new HWeightInsertTask(app, map("baby", baby, "user_type", "1", "user_id", "NbabyHome", "height", "60", "weight", "6",
				"record_date", "2024-03-01"), false));
		// The manage screen's layHWeight opens the height and weight records with the height list
		// first.
		ActivityController<BabyMainActivity> home = openHome();
		ActivityController<BabyManageActivity> manage = openManage(home);
		tap(manage.get().findViewById(R.id.layHWeight));
		ActivityController<BabyHWeightActivity> records = open(manage, BabyHWeightActivity.class);
		ListView heights = (ListView) fragmentView(records.get(), BabyHeightFragment.class).findViewById(R.id.list);
		// At first only the nanny's record is listed.
		TestSupport.idleUntil(() -> heights.getAdapter().getCount() == 1);

		records.get().findViewById(R.id.fab).performClick();
		ActivityController<BabyHWeightDataActivity> add = open(records, BabyHWeightDataActivity.class);
		((EditText) add.get().findViewById(R.id.height)).setText("62.5");
		((EditText) add.get().findViewById(R.id.weight)).setText("6.8");
		set(pickDate(add.get().findViewById(R.id.date)), 2024, 3, 20);
		// The picker above was set to month 3, which is April because months count from 0, so the
		// new record is dated 2024-04-20.
		add.get().findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(() -> add.get().isFinishing());
		close(add, records);
		// The new record is in row 0, above the nanny's record of 2024-03-01.
		TestSupport.idleUntil(() -> heights.getAdapter().getCount() == 2 && text(row(heights, 0), R.id.height).contains("62.5"));
		// Born 2024-01-15 and measured 2024-04-20 is three whole months, which is the age the
		// chart's data ends on.
		WebView chart = (WebView) fragmentView(records.get(), BabyHeightFragment.class).findViewById(R.id.chart);
		TestSupport.idleUntil(() -> shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("62.5]")); // month 3 of age

		// The weight tab retitles the screen and shows the same two records by weight.
		records.get().findViewById(R.id.btWeight).performClick();
		assertEquals(app.getString(R.string.tabs_baby_weight), records.get().getTitle().toString());
		ListView weights = (ListView) fragmentView(records.get(), BabyWeightFragment.class).findViewById(R.id.list);
		TestSupport.idleUntil(() -> weights.getAdapter().getCount() == 2 && text(row(weights, 0), R.id.weight).contains("6.8"));

		// Tapping a row, rather than the add button, opens the same form for editing that record.
		row(heights, 0).performClick();
		ActivityController<BabyHWeightDataActivity> edit = open(records, BabyHWeightDataActivity.class);
		((EditText) edit.get().findViewById(R.id.height)).setText("63");
		edit.get().findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(() -> edit.get().isFinishing());
		close(edit, records);
		// 63 is shown as 63.0, in the same one-decimal form as the other heights.
		TestSupport.idleUntil(() -> text(row(heights, 0), R.id.height).contains("63.0"));

		// Row 1 is the nanny's record: a long press gives the no-self toast and opens no dialog.
		row(heights, 1).performLongClick();
		assertEquals(app.getString(R.string.toast_baby_hweight_no_self), ShadowToast.getTextOfLatestToast());
		row(heights, 0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the own record is deleted, only the nanny's 60.0 is left.
		TestSupport.idleUntil(() -> heights.getAdapter().getCount() == 1 && text(row(heights, 0), R.id.height).contains("60.0"));
	}

	/** Signs in with the stored session (the parent's row came with the relation sync), taps the baby's row in the baby list and opens its home screen. */
	private ActivityController<BabyMainActivity> openHome() throws Exception {
		// commit writes the session keys synchronously, so they are stored before the login screen
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_user_type", 0).putString("pref_user_id", user).commit();
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		// The intent that login started builds main, which is kept in the field for the tests that
		// come back to the list.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		ListView list = (ListView) main.get().findViewById(R.id.lvBabyList);
		// The list fills asynchronously, so the baby's row is waited for before it is tapped.
		TestSupport.idleUntil(() -> babyRow(list) >= 0);
		row(list, babyRow(list)).performClick();
		return open(main, BabyMainActivity.class);
	}

	/** The baby's position in the baby list, or -1 (a hard-coded user id of another class may share the server's parent). */
	private int babyRow(ListView list) {
		// Rows are matched by _id, so another baby in the same list is never taken for this one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (baby.equals(((BabyRecordListInfo) list.getAdapter().getItem(i))._id)) return i;
		}
		return -1;
	}

	private ActivityController<BabyManageActivity> openManage(ActivityController<BabyMainActivity> home) {
		// layBabyInfo on the home screen starts the manage screen.
		home.get().findViewById(R.id.layBabyInfo).performClick();
		return open(home, BabyManageActivity.class);
	}

	/** Opens the screen that the one below started; the one below pauses, as under a new activity. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> below, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is opened
		// once. The class check catches a tap that started some other screen.
		Intent intent = shadowOf(below.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		below.pause();
		// setup takes the new screen through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The finished screen goes away and the one below comes back. */
	private static void close(ActivityController<?> finished, ActivityController<?> below) {
		// The upper screen goes through pause, stop and destroy in order. Then the lower one
		// resumes and the looper runs what its resume posted.
		finished.pause().stop().destroy();
		below.resume();
		idle();
	}

	/**
	 * Returns the view of the first attached fragment of the type, and fails the test if none is
	 * attached.
	 */
	private static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f.getView();
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Row i of the list: the one on the screen, else the one its adapter builds (the list may be too short to show it). */
	private static View row(ListView list, int i) {
		// getChildAt counts only laid-out children, so the position is shifted by the first
		// visible one. For example, row 5 with row 3 first on screen is child 2.
		View shown = list.getChildAt(i - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(i, null, list);
	}

	/** Taps a view that acts on touch (finger down, then up). */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static DatePickerDialog pickDate(View v) {
		// Idling lets the click's dialog show before it is taken as the latest one.
		v.performClick();
		idle();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void set(DatePickerDialog picker, int year, int month, int day) {
		// updateDate, then the positive button, as a user picks and confirms; the month is
		// 0-based.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// The parent folders are made first, because the images/ cache folder may not exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
		// Waits up to 10 seconds for the task on the pool, then idles the main looper so the
		// broadcast it ends with is delivered before its extras are read.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		idle();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8");
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		// Arguments come in key, value order; an odd count throws on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
