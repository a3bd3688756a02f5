/*
 * Robolectric tests of the main screen against the shared test server. Each test makes its own
 * parent with a distinct name, stores the session on the phone, and may add babies and run the
 * babies sync through the app's tasks before the app starts. open starts the login screen with an
 * optional push "cmd" and builds main from the intent login started. Child screens are built from
 * intents main started, with main paused while they are up and resumed by back with their result.
 * Broadcast counts from sent and rows found by their text let the tests wait for asynchronous work
 * even when other tests' babies are in the list.
 */
package com.brameria.apps.brameria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.baby.BabyManageActivity;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.main.BabyDataActivity;
import com.brameria.apps.brameria.main.area.BillboardActivity;
import com.brameria.apps.brameria.main.area.CouponActivity;
import com.brameria.apps.brameria.main.area.DictionaryActivity;
import com.brameria.apps.brameria.main.area.GrowthActivity;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.DataAllergenViewTask;
import com.brameria.apps.brameria.task.DataDiaperViewTask;
import com.brameria.apps.brameria.task.DataMilkViewTask;
import com.brameria.apps.brameria.task.ParentsInsertTask;
import com.brameria.apps.brameria.task.RelationViewTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.time.Duration;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's babies and pages: the four tabs, my babies, a new baby, joining a baby by its QR code,
 * editing a baby, the baby area and the push "cmd", the version notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The latest main screen; open pauses and stops the previous one before it builds the next.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	/**
	 * Id of the last parent made by parent; sync and title use it.
	 */
	private String userId;

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void grantStorageAndInstallScanner() {
		// Storage read is granted for the gallery pick.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Registering a resolve entry for the SCAN intent with the default category makes the scan
		// intent resolve to a scanner activity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
	}

	@Test
	public void fourTabsEachWithItsContent() throws Exception {
		parent("mainTabs");
		open(null);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		int[] titles = { R.string.tabs_main_record, R.string.tabs_main_publish, R.string.tabs_main_area, R.string.tabs_main_account };
		// Tabs are selected from last to first, ending on the first, and each selection must move
		// the pager to the same index.
		for (int i = 3; i >= 0; i--) {
			assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText());
			tabs.getTabAt(i).select();
			assertEquals(i, pager.getCurrentItem());
		}
		// no baby yet: the "new baby" panel; a parent's publish row; the four area rows; the account's name
		assertEquals(View.VISIBLE, main.findViewById(R.id.layBabyNew).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layBabyList).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layParentsPublish).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layNannyPublish).getVisibility());
		for (int id : new int[] { R.id.layBillboard, R.id.layGrowth, R.id.layDictionary, R.id.layCoupon }) assertNotNull(main.findViewById(id));
		assertEquals("mainTabs", ((TextView) main.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void myBabiesAreListedAndOpenByTapOrPush() throws Exception {
		parent("mainList");
		// Milk 母乳, no allergens, born 2024-01-02, which the age line is formatted from; sync then
		// stores the baby locally for the list.
		String baby = baby(userId, "小寶", 1, "母乳", "");
		sync();
		open(null);
		View row = row("小寶 / 男孩");
		assertEquals(View.VISIBLE, main.findViewById(R.id.layBabyList).getVisibility());
		assertEquals(DateUtility.formatBabyTime(app, "2024-01-02"), ((TextView) row.findViewById(R.id.age)).getText().toString());
		// CURRENT_BABY is cleared so the assertion shows that the tap set it, not an earlier open.
		Constants.CURRENT_BABY = null;
		row.performClick();
		assertEquals(BabyMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("小寶", Constants.CURRENT_BABY.name);

		// a push for this baby opens it through the main screen
		Constants.CURRENT_BABY = null;
		// A push JSON with app baby and the baby's _id opens that baby through the main screen,
		// and the main screen stays on page 0.
		open("{\"app\":\"baby\",\"_id\":\"" + baby + "\"}");
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(BabyMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(baby, Constants.CURRENT_BABY._id);
	}

	@Test
	public void newBabyThroughTheFormShowsInTheList() throws Exception {
		parent("mainNew");
		open(null);
		Constants.CURRENT_BABY = null; // no baby opened yet
		main.findViewById(R.id.btBabyNew).performClick();
		// The form is started for a result, and that intent is later passed back to main with a
		// result code.
		IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
		BabyDataActivity data = child(BabyDataActivity.class, form.intent);
		GridView allergen = (GridView) data.findViewById(R.id.listAllergen), milk = (GridView) data.findViewById(R.id.listMilk);
		GridView diaper = (GridView) data.findViewById(R.id.listDiaper);
		// the grids hold the server's reference lists
		TestSupport.idleUntil(() -> allergen.getAdapter().getCount() == 4 && milk.getAdapter().getCount() == 3 && diaper.getAdapter().getCount() == 3);

		// Completing the empty form gives a field error on the name and toasts for the missing
		// photo and milk.
		data.findViewById(R.id.complete).performClick();
		assertNotNull(((EditText) data.findViewById(R.id.name)).getError());
		assertTrue(ShadowToast.showedToast(data.getString(R.string.toast_baby_data_error_photo)));
		assertTrue(ShadowToast.showedToast(data.getString(R.string.toast_baby_data_error_milk)));

		// photo from the gallery, cropped and uploaded
		pick(data, R.id.btPhoto, 0);
		// The gallery result carries a file Uri of a 40x30 JPEG as its data.
		Intent gallery = shadowOf(data).getNextStartedActivityForResult().intent;
		shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
		Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
		// CropImage is built only so that its setup runs with the crop intent; the form then gets
		// RESULT_OK with no data.
		Robolectric.buildActivity(CropImage.class, crop).setup();
		// The count taken before the result lets the wait look for one more upload success,
		// whatever was sent before.
		int uploads = sent("BroadcastUploadImageSuccess");
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, null);
		TestSupport.idleUntil(() -> sent("BroadcastUploadImageSuccess") > uploads);

		// a boy; the background shot fails: the boy's colour
		data.findViewById(R.id.rbB).performClick();
		// Item 1 of the picture dialog is the camera. The result below has no "data" extra, so the
		// shot counts as failed and the background stays the colour of the boy picked with rbB.
		pick(data, R.id.btBG, 1);
		Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
		shadowOf(data).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("other", 0));
		assertEquals(data.getResources().getColor(R.color.colorBoyBg), ((ColorDrawable) data.findViewById(R.id.imgBG).getBackground()).getColor());

		((EditText) data.findViewById(R.id.name)).setText("阿寶");
		// Month 2 in updateDate is March, because months count from 0, so the stored birthday is
		// 2024-03-05.
		data.findViewById(R.id.birthday).performClick();
		shadowOf(getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// Allergen item 1, milk item 1 and diaper item 2 must store as 蛋, 一般配方奶 and 布尿布.
		item(allergen, 1).performClick();
		item(milk, 1).performClick();
		item(diaper, 2).performClick();
		// Relation 1 gives the title 爸爸, which is checked against the local relation below.
		data.findViewById(R.id.rbRelation1).performClick();
		data.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(data::isFinishing);

		// The form's result comes back as cancelled, and the list must still show the new baby.
		back(form.intent, Activity.RESULT_CANCELED, null);
		row("阿寶 / 男孩");
		// Names are stored URL-encoded, so the query uses the encoded name.
		try (Cursor c = app.getContentResolver().query(DBInfo.BabyTable.CONTENT_URI, DBInfo.BabyTable.PROJECTION, "name=?",
				new String[] { URLEncoder.encode("阿寶", "utf-8") }, null)) {
			c.moveToNext();
			// The expected string lines up sex 1, birthday 2024-03-05, then the decoded allergen,
			// milk and diaper.
			assertEquals("1 2024-03-05 蛋 一般配方奶 布尿布", c.getInt(2) + " " + c.getString(3) + " " + decode(c.getString(5)) + " "
					+ decode(c.getString(6)) + " " + decode(c.getString(7)));
			// The photo column starts with the storage host, so the uploaded picture's address was
			// saved.
			assertTrue(c.getString(8).startsWith(System.getProperty("url.storage.host")));
			// Column 0 is the baby's id, passed to title.
			assertEquals("爸爸", title(c.getString(0)));
		}
	}

	@Test
	public void joinBabyByQrCode() throws Exception {
		// The owner's baby exists only on the server. The joining parent also gets a baby of their
		// own, which is opened first.
		String owner = parent("mainQrOwner");
		String baby = baby(owner, "小安", 0, "羊奶", "");
		parent("mainQr");
		baby(userId, "大寶", 1, "母乳", "");
		sync();
		listsStored();
		open(null);
		row("大寶 / 男孩").performClick(); // the user's own baby was opened before
		assertEquals("大寶", Constants.CURRENT_BABY.name);
		// Clearing the started intents makes the next one read come from the scan and join.
		shadowOf(main).clearNextStartedActivities();

		main.findViewById(R.id.fabBabyNew).performClick();
		// The code is built with the app's own QR format string: id, encoded name, sex 0, birthday
		// and an empty last field.
		String qr = main.getString(R.string.dialog_qrcode_content, baby, URLEncoder.encode("小安", "utf-8"), "0", "2024-01-02", "");
		scan(qr);
		assertEquals(baby, ((TextView) main.findViewById(R.id.txtBabyId)).getText().toString());
		assertEquals("小安 / 女孩", ((TextView) main.findViewById(R.id.txtBabyName)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layBabyAdd).getVisibility());
		main.findViewById(R.id.btBabyAdd).performClick();
		IntentForResult[] join = new IntentForResult[1];
		// The join screen is started only after the server answers, so the started intent is
		// polled for and kept in a one-element array that the lambda can set.
		TestSupport.idleUntil(() -> (join[0] = shadowOf(main).getNextStartedActivityForResult()) != null);

		// the scanned baby, read-only; the user picks a title
		BabyDataActivity view = child(BabyDataActivity.class, join[0].intent);
		assertEquals("小安", ((EditText) view.findViewById(R.id.name)).getText().toString());
		// A scanned baby's name cannot be edited.
		assertFalse(view.findViewById(R.id.name).isEnabled());
		// Relation 2 gives the title 爺爺, which the local relation must hold after the save.
		view.findViewById(R.id.rbRelation2).performClick();
		listsLoaded(view);
		// 羊奶 is the baby's typed milk, so it shows in the "other" field once the lists have
		// loaded.
		TestSupport.idleUntil(() -> "羊奶".equals(((EditText) view.findViewById(R.id.txtMilkOther)).getText().toString()));
		view.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(() -> view.isFinishing() && "爺爺".equals(title(baby)));
		back(join[0].intent, Activity.RESULT_CANCELED, null);
		row("小安 / 女孩");

		// the same code again; then a code that is no baby
		scan(qr);
		main.findViewById(R.id.btBabyAdd).performClick();
		// Joining the same baby again is answered with the already-exists toast.
		TestSupport.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.toast_baby_record_relation_insert_exist)));
		scan("hello");
		// "hello" is not a baby's code and gives the scan-fail toast at once.
		assertEquals(main.getString(R.string.bt_baby_record_qrcode_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editBabyUpdatesItAndTheList() throws Exception {
		parent("mainEdit");
		baby(userId, "小寶", 1, "羊奶", "蛋,奇異果"); // allergens: one picked from the list, one typed
		sync();
		listsStored();
		open(null);
		row("小寶 / 男孩").performClick();
		// child pauses main before home is built, as a screen started over it would.
		BabyMainActivity home = child(BabyMainActivity.class, shadowOf(main).getNextStartedActivity());
		home.findViewById(R.id.layBabyInfo).performClick();
		ActivityController<BabyManageActivity> manage = Robolectric.buildActivity(BabyManageActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		// layEdit reacts to touch events rather than to a click.
		touch(manage.get().findViewById(R.id.layEdit));
		Intent edit = shadowOf(manage.get()).getNextStartedActivity();
		// manage pauses while the form is over it and resumes after the save.
		manage.pause();
		BabyDataActivity data = Robolectric.buildActivity(BabyDataActivity.class, edit).setup().get();
		assertTrue(TestSupport.onlyOwnBroadcasts("BroadcastRelationViewSuccess")); // no other app's broadcast closes the form
		EditText name = (EditText) data.findViewById(R.id.name);
		assertEquals("小寶", name.getText().toString());
		name.setText("小寶貝");
		// Relation 3 gives 奶奶, the title checked after the save.
		data.findViewById(R.id.rbRelation3).performClick();
		// The count taken first lets the wait look for the relation update this save sends.
		int relationUpdates = sent("BroadcastRelationUpdateSuccess");
		listsLoaded(data);
		TestSupport.idleUntil(() -> "羊奶".equals(((EditText) data.findViewById(R.id.txtMilkOther)).getText().toString()));
		TestSupport.idleUntil(() -> sent("BroadcastBabyDataAllergenFinish") == 2); // the grid read its list twice
		assertEquals("蛋", ((GridView) data.findViewById(R.id.listAllergen)).getAdapter().toString()); // the pick stays selected
		assertEquals("奇異果", ((EditText) data.findViewById(R.id.txtAllergenOther)).getText().toString());
		data.findViewById(R.id.complete).performClick();
		// The save is done when the form finishes and one more relation update has been broadcast.
		TestSupport.idleUntil(() -> data.isFinishing() && sent("BroadcastRelationUpdateSuccess") > relationUpdates);
		assertEquals("小寶貝", Constants.CURRENT_BABY.name);
		assertEquals("奶奶", Constants.CURRENT_BABY.relation_title); // kept decoded, as a sync stores it

		// back on the baby's settings (synced again), then on the list
		int relationViews = sent("BroadcastRelationViewSuccess");
		// Resuming manage syncs again, which is waited for through one more relation view
		// broadcast.
		manage.resume();
		TestSupport.idleUntil(() -> sent("BroadcastRelationViewSuccess") > relationViews);
		assertEquals("奶奶", Constants.CURRENT_BABY.relation_title);
		assertEquals("羊奶", Constants.CURRENT_BABY.milk); // the typed milk, as the server keeps it
		assertEquals("蛋,奇異果", Constants.CURRENT_BABY.allergen); // and both allergens
		assertEquals("小寶貝 / " + main.getString(R.string.lbl_baby_main_sex_b),
				((TextView) manage.get().findViewById(R.id.name)).getText().toString());
		manage.pause();
		// Resuming main must show the renamed baby in the list.
		mainController.resume();
		row("小寶貝 / 男孩");
	}

	@Test
	public void babyAreaRowsAndPushCommandsOpenTheirPages() throws Exception {
		parent("mainArea");
		// A push "cmd" with app publish opens the main screen on page 1.
		open("{\"app\":\"publish\"}");
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		int[] rows = { R.id.layBillboard, R.id.layGrowth, R.id.layDictionary, R.id.layCoupon };
		Class<?>[] pages = { BillboardActivity.class, GrowthActivity.class, DictionaryActivity.class, CouponActivity.class };
		// The three arrays are parallel: each area row opens its page, which loads the host plus
		// /Brameria plus its path in its WebView.
		String[] paths = { "/billboard.jsp", "/baby_growth.jsp", "/baby.jsp", "/coupon.jsp" };
		for (int i = 0; i < rows.length; i++) {
			// The area rows react to touch events rather than to a click.
			touch(main.findViewById(rows[i]));
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
			Activity area = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), page).setup().get();
			assertEquals(System.getProperty("url.host") + "/Brameria" + paths[i],
					shadowOf((WebView) area.findViewById(R.id.webView)).getLastLoadedUrl());
		}

		// a push with an address opens that address
		String address = System.getProperty("url.host") + "/news.html";
		// A push with action url starts a VIEW intent for the given address rather than one of the
		// app's pages.
		open("{\"action\":\"url\",\"url\":\"" + address + "\"}");
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(address, browse.getDataString());
	}

	@Test
	public void newerServerVersionIsToldAnEqualOneIsNot() throws Exception {
		parent("mainVersion");
		// The given property is saved and restored in finally, so later tests see it unchanged
		// even after a failure.
		String given = System.getProperty("server.app.version");
		try {
			// A server version one above APP_VERSION must bring up the update notice.
			System.setProperty("server.app.version", "" + (Constants.APP_VERSION + 1));
			open(null);
			TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog notice = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.dialog_main_update_msg), ((TextView) notice.findViewById(android.R.id.message)).getText().toString());

			System.setProperty("server.app.version", "" + Constants.APP_VERSION);
			// With an equal version, the no-update broadcast is awaited, and the latest dialog
			// must still be the earlier notice, so no new one was shown.
			int answers = sent("BroadcastApplictionUpdateNone");
			open(null);
			TestSupport.idleUntil(() -> sent("BroadcastApplictionUpdateNone") > answers);
			assertEquals(notice, ShadowDialog.getLatestDialog());
		} finally {
			if (given == null) System.clearProperty("server.app.version");
			else System.setProperty("server.app.version", given);
		}
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** Set-up through the app's own task: runs it and returns the extra of the broadcast it ends with. */
	private String run(AsyncTask<Void, ?, ?> task, String extra) throws Exception {
		// Waits up to 10 seconds for the task, then idles the main looper so its final broadcast
		// is delivered before the extra is read.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		return TestSupport.lastExtra(extra);
	}

	/** A parent the server knows, with the session stored on the phone; returns the id. */
	private String parent(String user) throws Exception {
		// The user name also serves as the display name, which the account tab shows.
		userId = run(new ParentsInsertTask(app, map("user", user, "name", user), false), "IntentUserID");
		AppRun.storeSession(app, userId, user);
		ContentValues account = new ContentValues();
		account.put("user", user); // as sign-in stores it, so the babies sync finds the row
		// The row is updated by the id that the insert returned.
		app.getContentResolver().update(DBInfo.ParentsTable.CONTENT_URI, account, "_id=?", new String[] { userId });
		return userId;
	}

	/** A baby the parent made on the server (with photo, milk and diaper, as the form requires); milk and allergens may be typed ("other"). */
	private String baby(String parent, String name, int sex, String milk, String allergen) throws Exception {
		// Every baby is born 2024-01-02, which the age line and the QR codes depend on; photo is a
		// fixed address on the host, since the form requires one.
		return run(new BabyInsertTask(app, map("mid", parent, "name", URLEncoder.encode(name, "utf-8"), "sex", "" + sex,
				"birthday", "2024-01-02", "blood", "1", "allergen", URLEncoder.encode(allergen, "utf-8"),
				"milk", URLEncoder.encode(milk, "utf-8"), "diaper", URLEncoder.encode("幫寶適", "utf-8"), "photo", System.getProperty("url.host") + "/none.jpg", "bg", "",
				"remark", "", "relation_type", "0", "relation_title", URLEncoder.encode("媽媽", "utf-8")), false), "IntentBabyDataID");
	}

	/** The allergen, milk and diaper lists, as the baby form stored them on an earlier visit. */
	private void listsStored() throws Exception {
		// Each list is fetched with the system language and date "0"; no extra is read back.
		run(new DataAllergenViewTask(app, map("lang", Constants.SYSTEM_LANG, "date", "0"), false), null);
		run(new DataMilkViewTask(app, map("lang", Constants.SYSTEM_LANG, "date", "0"), false), null);
		run(new DataDiaperViewTask(app, map("lang", Constants.SYSTEM_LANG, "date", "0"), false), null);
	}

	/** The babies sync that sign-in does. */
	private void sync() throws Exception {
		run(new RelationViewTask(app, map("user_id", userId), false), null);
	}

	/** The app's start with the stored session (and a push "cmd"): the login screen goes on to the main screen. */
	private void open(String cmd) throws Exception {
		// The previous main is paused and stopped, so only one main screen is resumed at a time.
		if (mainController != null) mainController.pause().stop();
		// The cmd extra is null when there is no push.
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, new Intent().putExtra("cmd", cmd)).setup().get();
		// Login starts main right away from the stored session, and that intent builds main.
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		main = mainController.get();
		// Idling delivers what main posted while starting, such as its list load.
		shadowOf(getMainLooper()).idle();
	}

	private <T extends Activity> T child(Class<T> type, Intent intent) {
		// main pauses as it would under the started screen.
		mainController.pause();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Back on the main screen with the result of a screen it started. */
	private void back(Intent started, int resultCode, Intent data) {
		// The result is delivered before the resume, in the order Android calls onActivityResult
		// and then onResume.
		shadowOf(main).receiveResult(started, resultCode, data);
		mainController.resume();
		shadowOf(getMainLooper()).idle();
	}

	/** txtBabyId starts the scanner; the scanner hands the code back to the main screen. */
	private void scan(String contents) {
		// Tapping txtBabyId must start the zxing SCAN intent for a result.
		main.findViewById(R.id.txtBabyId).performClick();
		Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		mainController.pause();
		// The code comes back in the SCAN_RESULT and SCAN_RESULT_FORMAT extras, as the scanner
		// returns them.
		back(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	/** The laid-out row of the baby list that shows the text ("name / sex"); other tests' babies may share the list. */
	private View row(String text) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.lvBabyList);
		// A one-element array holds the position, so the lambda can set it. If several rows match,
		// the last one wins.
		int[] at = { -1 };
		TestSupport.idleUntil(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (text.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString())) at[0] = i;
			return at[0] >= 0;
		});
		// setSelection scrolls the row into view, so item can return its laid-out child.
		list.setSelection(at[0]);
		return item(list, at[0]);
	}

	/** The form fetches its milk and diaper lists when shown and checks the baby's are picked: wait for them before "complete". */
	private static void listsLoaded(Activity form) throws Exception {
		TestSupport.idleUntil(() -> ((GridView) form.findViewById(R.id.listMilk)).getAdapter().getCount() == 3
				&& ((GridView) form.findViewById(R.id.listDiaper)).getAdapter().getCount() == 3);
	}

	/** The row or grid item as laid out on the screen. */
	private static View item(AdapterView<?> view, int position) {
		// Idles 100 ms so the layout after setSelection or new data has run. getChildAt returns
		// null if the position is not laid out.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	/** Taps the view that opens the picture dialog, then the dialog's item (0 gallery, 1 camera). */
	private static void pick(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void touch(View v) {
		// A down event and then an up event at time 0 and point 0,0 make the touch that these
		// views react to.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private File jpeg() throws Exception {
		// A 40x30 landscape JPEG in the cache folder, handed back as the gallery pick.
		File f = new File(app.getCacheDir(), "baby.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private int sent(String action) {
		int n = 0;
		// Counts every broadcast with the action sent so far; tests compare counts before and
		// after a step.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
		return n;
	}

	private static String decode(String s) throws Exception {
		return URLDecoder.decode(s, "utf-8");
	}

	/** The decoded title of the user's local relation to the baby. */
	private String title(String baby) throws Exception {
		try (Cursor c = app.getContentResolver().query(DBInfo.RelationTable.CONTENT_URI, DBInfo.RelationTable.PROJECTION,
				"baby=? AND user_id=?", new String[] { baby, userId }, null)) {
			// Column 4 holds the URL-encoded title; null when the user has no relation row for the
			// baby.
			return c.moveToNext() ? decode(c.getString(4)) : null;
		}
	}
}
