/*
 * Tests the publish tab of MainActivity under Robolectric against the AppServer that TestSupport
 * starts once for the class. Users, babies and posts are made on the server with the app's own
 * insert tasks; signIn then writes a stored session into the preferences and the user table and
 * lets LoginMainActivity start MainActivity, whose second tab is selected. Screens are built from
 * the intents the tab or a screen started, and progress is measured by counting broadcasts by
 * action with sent(). Expected counts therefore follow each test's steps: for example, ViewSuccess
 * reaches 2 only after the tab has read the post twice. The main field is set by signIn, and
 * touch, reopen and over read it.
 */
package com.brameria.apps.brameria.main.publish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.LoginMainActivity;
import com.brameria.apps.brameria.MainActivity;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.TestSupport;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.NannyInsertTask;
import com.brameria.apps.brameria.task.ParentsInsertTask;
import com.brameria.apps.brameria.task.PublishNannyInsertTask;
import com.brameria.apps.brameria.task.PublishParentsInsertTask;
import com.brameria.apps.brameria.task.RelationViewTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The publish tab: a parent's and a nanny's own post (publish, edit, close) and finding nannies and parents. */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
	/**
	 * The server's base address, used for the picture address of the nanny's post.
	 */
	private static String host;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controller of the main screen; signIn sets it, and it must be set before touch, reopen or
	 * over run.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void startServer() throws Exception {
		host = TestSupport.startServer();
	}

	@Before
	public void grantStorage() {
		// Picking pictures needs storage access; granting it before each test means the forms do
		// not stop at a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void parentPublishesEditsAndClosesAPost() throws Exception {
		// A parent profile in city 3, town 40.
		HashMap<String, String> me = user("pubParent1", 3, 40);
		String id = register(me, false);
		String baby = baby(id);
		run(new RelationViewTask(app, map("user_id", id), false)); // the babies, as sign-in syncs them
		// Type 0 signs in as a parent; the tag on the parents' row shows whether a post exists.
		TextView tag = (TextView) signIn(0, id, me).findViewById(R.id.tagParents);
		// A new parent has no post, so the tab's first read of it ends empty.
		waitFor(() -> sent("BroadcastPublishParentsViewEmpty") == 1);

		ParentsDataActivity form = open(touch(R.id.layParentsPublish), ParentsDataActivity.class);
		// A new post cannot be closed, so the "over" button is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.over).getVisibility());
		// Completing an empty form shows the no-baby toast and marks start, times and pay with
		// errors.
		click(form, R.id.complete);
		assertEquals(form.getString(R.string.toast_publish_parents_data_baby_empty), ShadowToast.getTextOfLatestToast());
		for (int field : new int[] { R.id.start, R.id.times, R.id.pay }) assertNotNull(text(form, field).getError());
		ViewGroup babies = (ViewGroup) form.findViewById(R.id.gvBaby);
		// Waits until the baby grid lists the parent's one baby, which the relation sync above
		// made known.
		waitFor(() -> babies.getChildCount() == 1);
		babies.getChildAt(0).performClick();
		// The start date is set with the broadcast the date picker sends, rather than through the
		// picker.
		form.sendBroadcast(new Intent("BroadcastDatePickerSet").putExtra("IntentDatePickerSet", "2025-09-01"));
		text(form, R.id.times).setText("週一至週五 8-17");
		text(form, R.id.pay).setText("20000");
		click(form, R.id.cbPeriod3);
		click(form, R.id.demand1);
		shadowOf(getMainLooper()).idle();
		click(form, R.id.complete);
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.toast_publish_parents_data_success), ShadowToast.getTextOfLatestToast());

		// The first successful read after publishing is ViewSuccess number 1.
		ParentsDataActivity edit = reopen(R.id.layParentsPublish, ParentsDataActivity.class, "Parents", 1);
		assertEquals(app.getString(R.string.lbl_publish_used), tag.getText().toString());
		// Waits until the stored post has filled the form.
		waitFor(() -> text(edit, R.id.pay).getText().toString().equals("20000"));
		assertEquals("2025-09-01", text(edit, R.id.start).getText().toString());
		assertEquals("週一至週五 8-17", text(edit, R.id.times).getText().toString());
		text(edit, R.id.pay).setText("22000");
		click(edit, R.id.complete);
		waitFor(edit::isFinishing);

		// After the edit the tab reads the post a second time, so ViewSuccess reaches 2.
		ParentsDataActivity close = reopen(R.id.layParentsPublish, ParentsDataActivity.class, "Parents", 2);
		waitFor(() -> text(close, R.id.pay).getText().toString().equals("22000"));
		// Columns 4, 7 and 8 of the parent's local post: period 1110, the baby id wrapped in
		// commas, and demand 1.
		assertEquals("1110|," + baby + ",|1", post(DBInfo.PublishParentsTable.CONTENT_URI, DBInfo.PublishParentsTable.PROJECTION, id, 4, 7, 8));
		// After the post is closed the tag goes back to "none".
		over(close);
		assertEquals(app.getString(R.string.lbl_publish_none), tag.getText().toString());
	}

	@Test
	public void nannyPublishesWithPicturesEditsAndCloses() throws Exception {
		// A nanny in city 4, town 60, with an empty exp field.
		HashMap<String, String> me = nanny("pubNanny1", 4, 60);
		String id = register(me, true);
		TextView tag = (TextView) signIn(1, id, me).findViewById(R.id.tagNanny);
		// A new nanny has no post, so the tab's first read ends empty.
		waitFor(() -> sent("BroadcastPublishNannyViewEmpty") == 1);

		// a new nanny's profile holds no licence, education or training yet (exp is empty)
		NannyDataActivity form = open(touch(R.id.layNannyPublish), NannyDataActivity.class);
		assertEquals("", text(form, R.id.license).getText().toString());
		// Completing without pictures shows the picture error and marks state and pay with errors.
		click(form, R.id.complete);
		assertEquals(form.getString(R.string.toast_publish_nanny_data_picture_error_value), ShadowToast.getTextOfLatestToast());
		for (int field : new int[] { R.id.state, R.id.pay }) assertNotNull(text(form, field).getError());
		// Fills slots 0 to 2; each pick stores the uploaded address in a per-slot preference.
		pick(form, R.id.pic0);
		pick(form, R.id.pic1);
		pick(form, R.id.pic2);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		// The expected picture column is slots 0 and 2 joined by a comma, since slot 1 is deleted
		// just below.
		String picture = pref.getString("pref_nanny_publish_data_picture_0", "") + "," + pref.getString("pref_nanny_publish_data_picture_2", "");
		form.findViewById(R.id.pic1).performLongClick(); // the middle one is deleted; the edit keeps the two others
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main-thread work the delete posted before the form is filled.
		shadowOf(getMainLooper()).idle();
		text(form, R.id.state).setText("可收托一位");
		text(form, R.id.pay).setText("18000");
		click(form, R.id.cbPeriod0);
		click(form, R.id.complete);
		waitFor(form::isFinishing);
		assertEquals(form.getString(R.string.toast_publish_nanny_data_success), ShadowToast.getTextOfLatestToast());

		// First successful read after publishing, so ViewSuccess is 1.
		NannyDataActivity edit = reopen(R.id.layNannyPublish, NannyDataActivity.class, "Nanny", 1);
		assertEquals(app.getString(R.string.lbl_publish_used), tag.getText().toString());
		waitFor(() -> text(edit, R.id.state).getText().toString().equals("可收托一位"));
		assertEquals("18000", text(edit, R.id.pay).getText().toString());
		text(edit, R.id.remark).setText("週末可");
		click(edit, R.id.complete);
		waitFor(edit::isFinishing);

		// After the edit the post has been read twice, so ViewSuccess is 2.
		NannyDataActivity close = reopen(R.id.layNannyPublish, NannyDataActivity.class, "Nanny", 2);
		waitFor(() -> text(close, R.id.remark).getText().toString().equals("週末可"));
		// Columns 4 and 8 of the nanny's local post: period 0111, then the two kept picture
		// addresses.
		assertEquals("0111|" + picture, post(DBInfo.PublishNannyTable.CONTENT_URI, DBInfo.PublishNannyTable.PROJECTION, id, 4, 8));
		over(close);
		assertEquals(app.getString(R.string.lbl_publish_none), tag.getText().toString());
	}

	@Test
	public void nannyTabReportsAnOwnPostItCannotReadAsAFailure() throws Exception {
		HashMap<String, String> me = nanny("pubNanny3", 4, 60);
		me.put("sex", ""); // the answer about this nanny can't be read
		String id = register(me, true);
		// A post for this nanny already exists on the server before she signs in.
		run(new PublishNannyInsertTask(app, map("user_id", id, "period", "1111", "state", "", "pay", "", "remark", "", "picture", "",
				"city_id", "4", "town_id", "60"), false));
		TextView tag = (TextView) signIn(1, id, me).findViewById(R.id.tagNanny);
		// Her post cannot be read, so the tab's read ends in failure: a toast, the tag shows
		// "none", and the form is opened with _id -1.
		waitFor(() -> sent("BroadcastPublishNannyViewFail") == 1);
		assertEquals(app.getString(R.string.toast_publish_nanny_view_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.lbl_publish_none), tag.getText().toString());
		assertEquals(-1, touch(R.id.layNannyPublish).getLongExtra("_id", 0));
	}

	@Test
	public void parentFindsANannyAndContactsHer() throws Exception {
		// The town id is two past CITY_TOWN_COUNT[5]; the same number indexes TOWN_LIST in the
		// location line checked below.
		int town = Constants.CITY_TOWN_COUNT[5] + 2;
		HashMap<String, String> her = nanny("pubNanny2", 6, town);
		// Two years of experience and three licences separated by commas; the detail screen shows
		// the first one, A123.
		her.putAll(map("exp_year", "2", "system_id", "3", "licence", "A123,B456,C789", "training", "12|2024-01"));
		String nid = register(her, true);
		// The post offers periods 1100; text fields go through enc, as the forms send them.
		run(new PublishNannyInsertTask(app, map("user_id", nid, "period", "1100", "state", enc("可收托一位"), "pay", enc("18000"),
				"remark", enc("有證照"), "picture", host + "/pic/a.jpg", "city_id", "6", "town_id", "" + town), false));
		HashMap<String, String> me = user("pubParent2", 6, town);
		signIn(0, register(me, false), me);

		FindNannyActivity find = open(touch(R.id.layParentsFindNanny), FindNannyActivity.class);
		// Picks city 6 on the find screen and returns the list once the search has answered.
		ListView list = search(find, 6, "Nanny");
		// getChildCount counts the rows laid out on the screen, so this checks what the user sees.
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_name), "pubNanny2"), text(row, R.id.name));
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_location), Constants.CITY_LIST[6] + Constants.TOWN_LIST[town]),
				text(row, R.id.location));
		assertEquals(app.getString(R.string.lbl_publish_find_nanny_exp_year2), text(row, R.id.exp_year));
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_state), "可收托一位"), text(row, R.id.state));

		row.performClick();
		// The tapped row starts the detail screen; open checks that the intent names that class.
		FindNannyDetailActivity detail = open(shadowOf(find).getNextStartedActivity(), FindNannyDetailActivity.class);
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_licence0), "A123"), text(detail, R.id.license_0).getText().toString());
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_pay), "18000"), text(detail, R.id.pay).getText().toString());
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_remark), "有證照"), text(detail, R.id.remark).getText().toString());
		String[] periods = app.getResources().getStringArray(R.array.array_publish_period_value);
		// Period 1100 is shown as the first two period names joined by "/".
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_nanny_period_type), periods[0] + "/" + periods[1]),
				text(detail, R.id.period_type).getText().toString());
		// Her phone opens the dialer, and a tap on her LINE id copies it with a toast.
		contact(detail, R.id.phone, "tel:0912345678", R.id.line, "line_pubNanny2", R.string.toast_publish_find_nanny_im_copy);
		// Tapping the first picture shows it in a dialog.
		click(detail, R.id.pic0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// periods she doesn't offer: nobody is found
		int searches = sent("BroadcastPublishNannyViewSuccess");
		// Ticking the first period box sends a new search, which ends in one more ViewSuccess.
		click(find, R.id.cbPeriod0);
		waitFor(() -> sent("BroadcastPublishNannyViewSuccess") == searches + 1);
		waitFor(() -> list.getChildCount() == 1); // the list queries its table again after the answer
		// With the second box ticked as well, the list empties and the empty view shows.
		click(find, R.id.cbPeriod1);
		waitFor(() -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, find.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void nannyFindsAParentsPostWithTheirBaby() throws Exception {
		// A town in city 7, found the same way as in the test above.
		int town = Constants.CITY_TOWN_COUNT[6] + 1;
		HashMap<String, String> her = user("pubParent3", 7, town);
		// A WhatsApp id so the detail screen offers it as the IM contact.
		her.put("whatsapp", "wa_pubParent3");
		String pid = register(her, false);
		String baby = baby(pid);
		// The baby id is wrapped in commas, the same form the local post table holds (see the
		// check in the parent test).
		run(new PublishParentsInsertTask(app, map("user_id", pid, "period", "1000", "start", "2025-10-01", "times", enc("8-17"),
				"baby", "," + baby + ",", "demand", "1", "pay", enc("20000"), "remark", "", "city_id", "7", "town_id", "" + town), false));
		HashMap<String, String> me = nanny("pubNanny4", 7, town);
		signIn(1, register(me, true), me);

		FindParentsActivity find = open(touch(R.id.layNannyFindParents), FindParentsActivity.class);
		ListView list = search(find, 7, "Parents");
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_parents_start), "2025-10-01"), text(row, R.id.start));

		row.performClick();
		FindParentsDetailActivity detail = open(shadowOf(find).getNextStartedActivity(), FindParentsDetailActivity.class);
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_parents_name), "pubParent3"), text(detail, R.id.name).getText().toString());
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_parents_times), "8-17"), text(detail, R.id.times).getText().toString());
		assertEquals(String.format(app.getString(R.string.lbl_publish_find_parents_demand), app.getString(R.string.lbl_publish_find_parents_demand1)),
				text(detail, R.id.demand).getText().toString());
		// The baby has sex 1, shown as "boy" followed by "/" and further details.
		assertTrue(text(detail, R.id.baby).getText().toString().startsWith(app.getString(R.string.boy) + "/"));
		// An empty remark hides its field.
		assertEquals(View.GONE, detail.findViewById(R.id.remark).getVisibility());
		// The landline starts the dialer, and a tap on the WhatsApp id copies it.
		contact(detail, R.id.tel, "tel:0223456789", R.id.whatsapp, "wa_pubParent3", R.string.toast_publish_find_parents_im_copy);
	}

	// ---- helpers ----

	private static HashMap<String, String> nanny(String name, int city, int town) {
		// The nanny-only fields on top of the common profile: empty exp, experience year 0,
		// system_id -1.
		HashMap<String, String> m = user(name, city, town);
		m.putAll(map("exp", "", "exp_year", "0", "system_id", "-1"));
		return m;
	}

	/** A boy of the parent on the server (born 2024-01-01); returns its id. */
	private String baby(String parent) throws Exception {
		// A boy born 2024-01-01 with relation type 0, so the parent is his parent; run waits for
		// the broadcast that carries the new id.
		run(new BabyInsertTask(app, map("mid", parent, "name", "Bo", "sex", "1", "birthday", "2024-01-01", "blood", "0", "milk", "",
				"diaper", "", "relation_type", "0", "relation_title", "ma"), false));
		// The id comes from the last broadcast that carries it, so a late answer from an earlier
		// task is not taken.
		return TestSupport.lastExtra("IntentBabyDataID");
	}

	/** Back on the tab (it reads the own post again), then a tap on the row opens the form. */
	private <T extends Activity> T reopen(int row, Class<T> screen, String who, int live) throws Exception {
		// Pausing and resuming makes the tab read the own post again; live is the expected running
		// count of ViewSuccess broadcasts.
		main.pause().resume();
		waitFor(() -> sent("BroadcastPublish" + who + "ViewSuccess") == live);
		return open(touch(row), screen);
	}

	/** "Over" on the form and its confirmation; then the tab shows no post. */
	private void over(Activity form) throws Exception {
		click(form, R.id.over);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(form::isFinishing);
		main.pause().resume();
		String who = form instanceof NannyDataActivity ? "Nanny" : "Parents";
		// The tab's read ends empty for the second time; the first empty read came right after
		// sign-in, so the count is 2.
		waitFor(() -> sent("BroadcastPublish" + who + "ViewEmpty") == 2);
	}

	/** The columns of the user's post in the local table, joined by "|". */
	private String post(Uri table, String[] projection, String user, int... columns) {
		// Fails when the user has no local post; columns are joined by "|", e.g. columns 4, 7 and
		// 8 give "1110|,id,|1".
		try (Cursor c = app.getContentResolver().query(table, projection, "user_id=?", new String[] { user }, null)) {
			assertTrue(c.moveToNext());
			StringBuilder b = new StringBuilder();
			for (int i : columns) b.append(b.length() == 0 ? "" : "|").append(c.getString(i));
			return b.toString();
		}
	}

	/** A picture for the slot: the picker dialog, the gallery, the crop, then the upload. */
	private void pick(Activity form, int slot) throws Exception {
		// An 8 by 8 JPEG in the cache directory serves as the picture the gallery returns.
		File jpeg = new File(app.getCacheDir(), "pick.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		int uploads = sent("BroadcastUploadImageSuccess");
		click(form, slot);
		// The first item of the picker dialog starts the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		// The gallery returns the file's URI; the form then starts the crop screen.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent crop = shadowOf(form).getNextStartedActivity();
		// The crop screen is built and set up with the form's crop intent before its result is
		// returned as OK with no data.
		Robolectric.buildActivity(CropImage.class, crop).setup();
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
		// One more upload success means this slot's picture has reached the server.
		waitFor(() -> sent("BroadcastUploadImageSuccess") == uploads + 1);
	}

	/** Picks the city on the find screen once it is set up; returns the list when the search has come back. */
	private ListView search(Activity find, int city, String who) throws Exception {
		Spinner towns = (Spinner) find.findViewById(R.id.spTown);
		waitFor(() -> sent("BroadcastPublish" + who + "ViewSuccess") > 0); // all towns of the stored city (none there)
		((Spinner) find.findViewById(R.id.spCity)).setSelection(city);
		ListView list = (ListView) find.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		// Changing the city leaves the town spinner on its first item.
		assertEquals(0, towns.getSelectedItemPosition());
		return list;
	}

	/** A tap on the number starts the dialer; a tap on the IM id copies it. */
	private void contact(Activity detail, int number, String uri, int im, String id, int toast) {
		click(detail, number);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// Action and data are joined with a space so that a single assertion checks both.
		assertEquals(Intent.ACTION_DIAL + " " + uri, dial.getAction() + " " + dial.getData());
		click(detail, im);
		// The clipboard's first item holds the IM id.
		assertEquals(id, ((ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A user's profile fields, as the sign-up form sends them and the local row keeps them. */
	private static HashMap<String, String> user(String name, int city, int town) {
		// Phone, landline and IM ids are fixed, so the contact checks know what to expect; city
		// and town place the user for the searches.
		return map("user", name, "name", name, "sex", "0", "birthday", "1990-05-01", "email", "", "city_id", "" + city,
				"town_id", "" + town, "address", "", "phone", "0912345678", "tel", "0223456789", "line", "line_" + name,
				"wechat", "", "whatsapp", "", "photo", "", "device_type", "0", "device_token", "t");
	}

	/** Registers the user on the server stand-in with the app's own task; returns the id it gets. */
	private String register(HashMap<String, String> user, boolean nanny) throws Exception {
		// The task for the user's type registers them; the new id is read from the IntentUserID
		// broadcast.
		run(nanny ? new NannyInsertTask(app, user, false) : new ParentsInsertTask(app, user, false));
		return TestSupport.lastExtra("IntentUserID");
	}

	/** A stored session (prefs and the user's row), then the app's start: the main screen on its publish tab. */
	private MainActivity signIn(int type, String id, HashMap<String, String> user) {
		// commit writes the session right away, before LoginMainActivity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_user_type", type).putString("pref_user_id", id).commit();
		ContentValues v = new ContentValues();
		for (String k : user.keySet()) v.put(k, user.get(k));
		v.put("_id", id);
		v.put("arn", "");
		Uri table = type == 0 ? DBInfo.ParentsTable.CONTENT_URI : DBInfo.NannyTable.CONTENT_URI;
		// Updates the user's row when it exists, otherwise inserts it, so signing in the same id
		// twice keeps one row.
		if (app.getContentResolver().update(table, v, "_id=?", new String[] { id }) == 0) app.getContentResolver().insert(table, v);
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		// MainActivity is built from the intent LoginMainActivity started, so the test fails here
		// when login does not accept the stored session.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
		// The main screen is returned with its publish tab (index 1) selected.
		return main.get();
	}

	/** A tap (down, up) on a row of the publish tab; returns the screen it starts. */
	private Intent touch(int id) {
		View v = main.get().findViewById(id);
		// A raw down and up touch, as a finger gives, rather than performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(main.get()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Intent intent, Class<T> screen) {
		// Checks that the intent starts the expected screen before building it with that intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static TextView text(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Runs the task's background part, then its onPostExecute on the main looper. */
	private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
		// get waits up to 10 s for the background part; the idle runs onPostExecute and the
		// broadcasts it sends.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
	}


	private int sent(String action) {
		int n = 0;
		// Counts every broadcast recorded with the action so far, so callers compare against the
		// count they expect at that point.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
		return n;
	}

	/** Lets the clock run (the screens' delayed steps) and the tasks finish until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round moves the main looper's clock on by 100 ms, so the screens' delayed steps
		// run; TestSupport.idleUntil stops it after 10 s of real time.
		TestSupport.idleUntil(() -> {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** Text as the forms send it: Base64, then URL-encoded. */
	private static String enc(String s) throws Exception {
		// URL-encoding comes after Base64 because Base64 output can hold "+", "/" and "=".
		return URLEncoder.encode(Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP), "utf-8");
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
