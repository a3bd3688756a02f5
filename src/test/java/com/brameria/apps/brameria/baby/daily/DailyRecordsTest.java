/*
 * Drives the baby's daily-record screens under Robolectric against the AppServer that TestSupport
 * starts once for the class. Before each test, newBaby creates a baby through the app's
 * BabyInsertTask, writes parent and nanny relation rows straight into the relation table, and sets
 * the signed-in user and baby in Constants. The nanny's records and notes are made with the app's
 * insert tasks (othersRecord, othersNote), so they arrive as another user's data. The user then
 * opens BabyMainActivity, taps a dashboard row and works the list and form screens that open()
 * builds from the intents each screen starts; recordJobs runs one kind's whole add, edit and
 * delete cycle, and valueKind adapts it to the grid-based kinds. The mark field links open() to
 * valuesLoaded, so only broadcasts sent after the latest screen opened are counted.
 */
package com.brameria.apps.brameria.baby.daily;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.R;
import com.brameria.apps.brameria.TestSupport;
import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.MurmurInsertTask;
import com.brameria.apps.brameria.utils.CustomTimePicker;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The daily records of a baby, from the daily page of the baby's home screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyRecordsTest {
	/**
	 * ME is the signed-in parent and NANNY the second user the baby is shared with; rows made
	 * under NANNY are the ones the list must refuse to edit or delete.
	 */
	private static final String ME = "Pdaily1", NANNY = "Ndaily1";
	private final Application app = RuntimeEnvironment.getApplication();
	private String baby;
	/**
	 * Set in open() and read by valuesLoaded, so broadcasts sent for earlier screens are skipped.
	 */
	private int mark; // broadcasts sent before the form opened

	@BeforeClass
	public static void startServer() throws Exception {
		// startServer stops any running instance first, so data stored by other test classes is
		// not seen here.
		TestSupport.startServer();
	}

	/** A parent with a new baby shared with a nanny, as sign-in and the baby list leave them. */
	@Before
	public void newBaby() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		// Sign-in is not run, so the signed-in parent is set directly: user type 0 with the id ME.
		Constants.CURRENT_USER_TYPE = 0;
		Constants.CURRENT_USER_ID = ME;
		Constants.UPDATE_FLAG_BABY_LIFE = false;
		// The baby is made on the server with relation type 0 for the parent; run waits for the
		// task and drains the main looper, so its success broadcast is recorded before the loop
		// below reads it.
		run(new BabyInsertTask(app, map("mid", ME, "name", "小寶", "sex", "1", "birthday", "2024-01-01", "blood", "0",
				"milk", "", "diaper", "", "relation_type", "0", "relation_title", "媽媽"), false));
		// The loop overwrites baby on every match, so the id from the last
		// BroadcastBabyInsertSuccess sent is the one kept.
		for (Intent i : shadowOf(app).getBroadcastIntents()) // not just the last: a task of the test before may answer late
			if (i.getAction().equals("BroadcastBabyInsertSuccess")) baby = i.getStringExtra("IntentBabyDataID");
		// One relation row per user, with user_type 0 for the parent and 1 for the nanny, which
		// makes the nanny a second user of the same baby.
		for (String[] r : new String[][] { { ME, "0", "媽媽" }, { NANNY, "1", "保母" } }) {
			ContentValues v = new ContentValues();
			// The id is 90000 plus the character code of the type digit: '0' gives 90048 and '1'
			// gives 90049, so the two rows never share an id.
			v.put("_id", 90000 + r[1].charAt(0));
			v.put("baby", baby);
			v.put("user_type", Integer.parseInt(r[1]));
			v.put("user_id", r[0]);
			v.put("title", URLEncoder.encode(r[2], "utf-8"));
			v.put("is_delete", 0);
			v.put("updated", 1);
			app.getContentResolver().insert(DBInfo.RelationTable.CONTENT_URI, v);
		}
		// A Baby matching the one just inserted; its optional text fields are set to empty strings
		// rather than left null.
		Baby b = new Baby();
		b._id = baby;
		b.name = b.name_ec = "小寶";
		b.sex = 1;
		b.birthday = "2024-01-01";
		b.allergen = b.milk = b.diaper = b.photo = b.bg = b.remark = b.relation_title = "";
		Constants.CURRENT_BABY = b;
	}

	@Test
	public void dashboardShowsEachKindsLastRecordAndTotals() throws Exception {
		long now = System.currentTimeMillis();
		Calendar midnight = Calendar.getInstance();
		// Keeps today's date and zeroes the clock fields, so the first drink falls exactly on the
		// start of the day and must still be counted in today's total.
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		othersRecord("Drink", "120", "0", midnight.getTimeInMillis()); // the day starts at 00:00:00.000
		// Drink and Temperature are given a feel other than 0; their last values are the ones the
		// dashboard must show in red.
		othersRecord("Drink", "90", "2", now);
		// The sleep value is in milliseconds: 5400000 ms is 90 minutes, shown below as 1小時30分鐘.
		othersRecord("Sleep", "5400000", "0", now);
		othersRecord("Temperature", "37.8", "1", now);
		othersRecord("Poo", null, "0", now);
		// Text values are URL-encoded when sent, and the dashboard must show them decoded.
		othersRecord("Medicine", URLEncoder.encode("退燒藥", "utf-8"), "0", now);
		othersRecord("Solids", URLEncoder.encode("米粥", "utf-8"), "0", now);
		othersRecord("Activity", URLEncoder.encode("散步", "utf-8"), "0", now);
		othersNote("睡得好");

		BabyMainActivity main = openBaby();
		// The 90 ml drink is the later one, so it is the last; the total adds both drinks: 120 +
		// 90 = 210 ml.
		assertTrue(text(main, R.id.drink_last).startsWith("90 ml"));
		assertTrue(red(main.findViewById(R.id.drink_last)));
		assertEquals("210 ml", text(main, R.id.drink_total));
		assertEquals("1小時30分鐘", text(main, R.id.sleep_total));
		assertTrue(text(main, R.id.temperature_last).startsWith("37.8"));
		assertTrue(red(main.findViewById(R.id.temperature_last)));
		assertTrue(text(main, R.id.poo_last).startsWith(DateUtility.formatHMTime(now)));
		assertEquals("退燒藥", text(main, R.id.medicine_content));
		assertEquals("米粥", text(main, R.id.solids_food));
		assertEquals("散步", text(main, R.id.activity_content));
		// The note is shown after the nanny's relation title written in newBaby.
		assertEquals("保母：睡得好", text(main, R.id.murmur_nanny));
	}

	@Test
	public void drink() throws Exception {
		// The value field is the one that must shake when the form is completed empty; the nanny's
		// record has 90 ml.
		recordJobs(R.id.layDrink, "Drink", "90", R.id.value, f -> type(f, R.id.value, "120"), "奶量：120 ml", f -> {
			assertEquals("120", text(f, R.id.value));
			type(f, R.id.value, "150");
		}, "奶量：150 ml");
	}

	@Test
	public void poo() throws Exception {
		// Poo carries no value, so valueId is 0 and the empty-form check is skipped; the remark
		// field carries the text instead.
		recordJobs(R.id.layPoo, "Poo", null, 0, f -> type(f, R.id.remark, "偏軟"), "備註：偏軟", f -> {
			assertEquals("偏軟", text(f, R.id.remark));
			type(f, R.id.remark, "正常");
		}, "備註：正常");
	}

	@Test
	public void sleep() throws Exception {
		// The nanny slept 3600000 ms (one hour); the own record is set by moving the end picker
		// one, then two, hours past the start.
		recordJobs(R.id.laySleep, "Sleep", "3600000", R.id.timePickerEnd, f -> endAfterStart(f, 1), "1小時", f -> endAfterStart(f, 2), "2小時");
	}

	/** The help page; editing 37.8 keeps 37.8; the list reds the feel "seek care" (1). */
	@Test
	public void temperature() throws Exception {
		Activity list = recordJobs(R.id.layTemperature, "Temperature", "36.5", R.id.value, f -> {
			f.findViewById(R.id.ps).performClick();
			// The help link opens Constants.URL_TEMPERATURE in a WebView dialog, which must be
			// dismissed before the value is typed.
			assertEquals(Constants.URL_TEMPERATURE, page());
			ShadowDialog.getLatestDialog().dismiss();
			type(f, R.id.value, "37.8");
		}, "體溫：37.8 °C", f -> {
			assertEquals("37.8", text(f, R.id.value));
			type(f, R.id.value, "38.5");
		}, "體溫：38.5 °C");
		assertTrue(red(rows(list).get(0).findViewById(R.id.feel))); // the nanny's "seek care"
	}

	/** Also the description page of a medicine that has one. */
	@Test
	public void medicine() throws Exception {
		// valueKind leaves the list with the nanny's record only; the form is opened again below
		// for the description-page check.
		Activity list = valueKind(R.id.layMedicine, "Medicine", "藥品：", "退燒藥");
		ContentValues v = new ContentValues(); // the stand-in's list has no description pages: give the first one
		v.put("url", Constants.URL_HOST + "/medicine_1.html");
		// Only the local medicine row with no=1 gets the address; the long press on the grid's
		// first item below expects it.
		app.getContentResolver().update(DBInfo.DataMedicineTable.CONTENT_URI, v, "no=1", null);
		list.findViewById(R.id.fab).performClick();
		// open() resets mark, so valuesLoaded waits for this form's own download.
		Activity form = open(list).get();
		valuesLoaded("Medicine");
		// A long press, not a tap, on a grid item opens the item's description page.
		assertTrue(gridItem(form, R.id.value, 0).performLongClick());
		assertEquals(Constants.URL_HOST + "/medicine_1.html", page());
	}

	@Test
	public void solids() throws Exception {
		valueKind(R.id.laySolids, "Solids", "副食品：", "米粥");
	}

	@Test
	public void activity() throws Exception {
		valueKind(R.id.layActivity, "Activity", "活動：", "散步");
	}

	@Test
	public void murmurWritesAndChangesTheOwnNote() throws Exception {
		othersNote("今天喝很多");
		// Once loaded, the list holds two notes: the nanny's first, then the parent's own, which
		// is shown even before the parent writes anything.
		Activity murmur = tapRow(openBaby(), R.id.layMurmur).get();
		ViewGroup notes = (ViewGroup) murmur.findViewById(R.id.list);
		TestSupport.idleUntil(() -> notes.getChildCount() == 2);
		View nanny = notes.getChildAt(0), own = notes.getChildAt(1);
		assertEquals("今天喝很多", text(nanny, R.id.content));
		// The nanny's note has no edit button, so it cannot be changed from here.
		assertEquals(View.GONE, nanny.findViewById(R.id.edit).getVisibility());

		writeNote(own, "記得帶外套");
		// Waits until the database holds the note and the list has been rebuilt (the second child
		// is a new view), so the next write acts on the refreshed row.
		TestSupport.idleUntil(() -> "記得帶外套".equals(ownNote()) && notes.getChildCount() == 2 && notes.getChildAt(1) != own);
		writeNote(notes.getChildAt(1), "已經帶了");
		TestSupport.idleUntil(() -> "已經帶了".equals(ownNote()));
		assertEquals("已經帶了", text(notes.getChildAt(1), R.id.content));
	}

	@Test
	public void murmurSavedAgainBeforeTheListRefreshesChangesTheSameNote() throws Exception {
		Activity murmur = tapRow(openBaby(), R.id.layMurmur).get();
		ViewGroup notes = (ViewGroup) murmur.findViewById(R.id.list);
		TestSupport.idleUntil(() -> notes.getChildCount() == 2);
		View own = notes.getChildAt(1);
		List<Runnable> held = new ArrayList<>(); // the app's tasks wait here, so the list's refresh comes after the second save
		// From here AsyncTask.execute only adds the task to held, so the test decides when each
		// app task runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		writeNote(own, "記得帶外套");
		// Runs only the first save and delivers its result on the main looper; any task that
		// result starts stays held, so the second save is made before the list refreshes.
		held.remove(0).run();
		shadowOf(getMainLooper()).idle();
		writeNote(own, "已經帶了");
		// Drains the remaining tasks in queue order, idling after each so its result reaches the
		// screen and any task it starts joins the queue.
		while (!held.isEmpty()) {
			held.remove(0).run();
			shadowOf(getMainLooper()).idle();
		}
		try (Cursor c = app.getContentResolver().query(DBInfo.MurmurTable.CONTENT_URI, DBInfo.MurmurTable.PROJECTION, "baby=? AND user_id=?",
				new String[] { baby, ME }, null)) {
			// Exactly one note row for the parent and baby: the second save changed the first note
			// instead of adding another.
			assertEquals(1, c.getCount());
		}
		assertEquals("已經帶了", ownNote());
	}

	// ---- one kind's jobs ----

	private interface Form {
		/**
		 * One step of a test on an opened form; lambdas may throw, which the plain functional
		 * interfaces would not allow.
		 */
		void fill(Activity form) throws Exception;
	}

	/** Medicine, solids, activity: the server's list as a grid plus "other", and a stored value shown ticked. */
	private Activity valueKind(int row, String kind, String label, String first) throws Exception {
		// The nanny's value is URL-encoded text; valueOther, the free-text field, is the one that
		// must shake when the form is completed empty.
		return recordJobs(row, kind, URLEncoder.encode("其他的", "utf-8"), R.id.valueOther, f -> {
			valuesLoaded(kind);
			gridItem(f, R.id.value, 0).performClick();
			type(f, R.id.valueOther, "自備");
		}, label + first + ",自備", f -> {
			// The stored free text comes back in the other field. The expected edited text ends
			// with a space because text(View) adds one after each TextView, so the match has to
			// reach the end of the field.
			valuesLoaded(kind);
			assertEquals("自備", text(f, R.id.valueOther));
			gridItem(f, R.id.value, 0).performClick(); // untick the stored one: only "other" is left
		}, label + "自備 ");
	}

	/**
	 * From the dashboard row: the nanny's record can't be edited or deleted; the fab's form shakes an empty value
	 * (valueId; 0 when there is none to give) and adds the record; a tap on the own row edits it; a long press
	 * deletes it. Returns the list screen, left with the nanny's record.
	 */
	private Activity recordJobs(int dashboardRow, String kind, String othersValue, int valueId, Form add,
			String added, Form edit, String edited) throws Exception {
		// The nanny's record is stamped now with feel 1, so the list starts with exactly one row.
		othersRecord(kind, othersValue, "1", System.currentTimeMillis());
		ActivityController<? extends Activity> listScreen = tapRow(openBaby(), dashboardRow);
		Activity list = listScreen.get();
		TestSupport.idleUntil(() -> rows(list).size() == 1);
		View others = rows(list).get(0);
		// Only the own row shows the arrow; own() finds the own row by that visibility.
		assertEquals(View.INVISIBLE, others.findViewById(R.id.arrow).getVisibility());
		assertTrue(others.performLongClick());
		// The toast's resource name comes from the kind, e.g. Drink gives
		// toast_baby_daily_drink_no_self.
		int noSelf = app.getResources().getIdentifier("toast_baby_daily_" + kind.toLowerCase() + "_no_self", "string", app.getPackageName());
		assertEquals(app.getString(noSelf), ShadowToast.getTextOfLatestToast());
		others.performClick();
		// A tap on the nanny's row must start no screen.
		assertNull(shadowOf(list).getNextStartedActivity());

		list.findViewById(R.id.fab).performClick();
		Activity form = open(list).get();
		// Kinds with no required value (valueId 0) skip the empty-form check.
		if (valueId != 0) {
			form.findViewById(R.id.complete).performClick();
			// An empty value is not saved: the field gets an animation (the shake) and the form
			// stays open.
			assertNotNull(form.findViewById(valueId).getAnimation());
			assertFalse(form.isFinishing());
		}
		add.fill(form);
		saveAndReturn(form, listScreen, added);

		// The own row is the only one whose arrow is visible, so own() cannot return the nanny's
		// row here.
		own(list).performClick();
		form = open(list).get();
		edit.fill(form);
		saveAndReturn(form, listScreen, edited);

		// A long press asks for confirmation; its negative button is the one that deletes here.
		own(list).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Back to one row, and that row's arrow hidden: only the nanny's record is left.
		TestSupport.idleUntil(() -> rows(list).size() == 1 && rows(list).get(0).findViewById(R.id.arrow).getVisibility() == View.INVISIBLE);
		return list;
	}

	/** Completes the form; back on the list, which syncs and shows the saved record. */
	private void saveAndReturn(Activity form, ActivityController<? extends Activity> listScreen, String shown) throws Exception {
		Activity list = listScreen.get();
		form.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(form::isFinishing);
		// Pausing and resuming the list screen makes it reload, which is how it picks up the saved
		// record.
		listScreen.pause().resume();
		// The row's texts are joined with a space after each field; for example "1小時" also matches
		// a field reading "1小時" followed by other fields.
		TestSupport.idleUntil(() -> own(list) != null && (text(own(list)) + " ").contains(shown));
	}

	// ---- the user's hands ----

	private BabyMainActivity openBaby() throws Exception {
		// The baby's id goes in the IntentID extra that the home screen is opened with.
		Intent intent = new Intent(app, BabyMainActivity.class).putExtra("IntentID", baby);
		BabyMainActivity main = Robolectric.buildActivity(BabyMainActivity.class, intent).setup().get();
		// Waits until the baby's life-data sync has stored its timestamp preference, so the
		// dashboard has its data.
		TestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_updated_baby_life_" + baby, 0) > 0);
		shadowOf(getMainLooper()).idle();
		return main;
	}

	private ActivityController<? extends Activity> tapRow(Activity main, int row) throws Exception {
		View v = main.findViewById(row);
		// The row gets a raw down and up touch, as a finger would give, rather than performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return open(main);
	}

	/** Opens the screen that the activity started last, with the app's intent. */
	private ActivityController<? extends Activity> open(Activity from) throws Exception {
		// Counts the broadcasts sent so far; valuesLoaded looks only at those sent later.
		mark = shadowOf(app).getBroadcastIntents().size();
		Intent next, last = null;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) if (next.getComponent() != null) last = next;
		// Builds that activity class with the same intent and runs it through setup, as the system
		// would start it.
		return Robolectric.buildActivity(Class.forName(last.getComponent().getClassName()).asSubclass(Activity.class), last).setup();
	}

	/** Waits until the value grid has been filled again after the server's list came (the form's last query). */
	private void valuesLoaded(String kind) throws Exception {
		// Needs a ViewSuccess broadcast for the kind followed later by a ValueFinish; a
		// ValueFinish sent before the download does not count.
		TestSupport.idleUntil(() -> {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			boolean downloaded = false;
			for (Intent i : sent.subList(mark, sent.size())) {
				if (i.getAction().equals("BroadcastData" + kind + "ViewSuccess")) downloaded = true;
				else if (downloaded && i.getAction().equals("BroadcastBabyDaily" + kind + "ValueFinish")) return true;
			}
			return false;
		});
		shadowOf(getMainLooper()).idle();
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static View gridItem(Activity form, int grid, int index) {
		AdapterView<?> g = (AdapterView<?>) form.findViewById(grid);
		// The item view is built from the adapter, so clicks reach the listeners the adapter sets
		// on it.
		return g.getAdapter().getView(index, null, g);
	}

	/** Sleep: the end picker so many hours after the start. */
	private static void endAfterStart(Activity form, int hours) {
		CustomTimePicker start = (CustomTimePicker) form.findViewById(R.id.timePicker), end = (CustomTimePicker) form.findViewById(R.id.timePickerEnd);
		// The hour wraps at 24: a start of 23:30 plus 2 hours gives an end of 1:30.
		end.setHour((start.getHour() + hours) % 24);
		end.setMinute(start.getMinute());
	}

	private static void writeNote(View note, String text) {
		// The edit button makes the note editable; edit_save saves the typed text.
		note.findViewById(R.id.edit).performClick();
		((EditText) note.findViewById(R.id.content)).setText(text);
		note.findViewById(R.id.edit_save).performClick();
	}

	// ---- what the user sees ----

	private static List<View> rows(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		List<View> rows = new ArrayList<>();
		// Every call builds fresh views from the adapter, so the rows match the adapter's current
		// data even when the screen has not laid them out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(lv.getAdapter().getView(i, null, lv));
		return rows;
	}

	/** The user's own row (the one with the arrow), or null. */
	private static View own(Activity list) {
		for (View row : rows(list)) if (row.findViewById(R.id.arrow).getVisibility() == View.VISIBLE) return row;
		return null;
	}

	private static String text(View v) {
		// Text of a TextView plus a space; a ViewGroup gives its children's texts in depth-first
		// order.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean red(View v) {
		CharSequence t = ((TextView) v).getText();
		// A text counts as red when it carries any ForegroundColorSpan; the span's colour is not
		// checked.
		return t instanceof Spanned && ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class).length > 0;
	}

	/** The address of the page in the dialog on top. */
	private static String page() {
		// Idles first so the dialog opened by the click is shown; the page is read from the first
		// WebView found in the dialog's view tree.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private String ownNote() throws Exception {
		try (Cursor c = app.getContentResolver().query(DBInfo.MurmurTable.CONTENT_URI, DBInfo.MurmurTable.PROJECTION, "baby=? AND user_id=?",
				new String[] { baby, ME }, null)) {
			// Column 4 of the projection holds the note; it is URL-decoded and then
			// Base64-decoded, the reverse of othersNote's encoding. Returns null when the parent
			// has no note.
			return c.moveToNext() ? new String(Base64.decode(URLDecoder.decode(c.getString(4), "utf-8"), Base64.NO_WRAP)) : null;
		}
	}

	// ---- the nanny's phone ----

	/** The nanny's record of the kind, sent by her phone with the app's task. */
	private void othersRecord(String kind, String value, String feel, long times) throws Exception {
		// user_type 1 with NANNY makes the record the nanny's; times is epoch milliseconds as a
		// string. A null value leaves the key out.
		HashMap<String, String> m = map("baby", baby, "times", "" + times, "feel", feel, "remark", "", "user_type", "1", "user_id", NANNY);
		if (value != null) m.put("value", value);
		// The task class is found by name from the kind, e.g. Drink gives DrinkInsertTask, through
		// its (Context, HashMap, boolean) constructor.
		run((AsyncTask<Void, ?, ?>) Class.forName("com.brameria.apps.brameria.task." + kind + "InsertTask")
				.getConstructor(Context.class, HashMap.class, boolean.class).newInstance(app, m, false));
	}

	private void othersNote(String text) throws Exception {
		// The note text is Base64-encoded and then URL-encoded, and dated today.
		run(new MurmurInsertTask(app, map("baby", baby, "user_type", "1", "user_id", NANNY, "content",
				URLEncoder.encode(Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP), "utf-8"),
				"record_date", DateUtility.formatYearMonthDay(System.currentTimeMillis())), false));
	}

	private static void run(AsyncTask<Void, ?, ?> task) throws Exception {
		// get waits up to 10 s for the background part; the idle then runs the result's
		// main-thread work, such as broadcasts.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
