/*
 * Drives the baby home screen under Robolectric. Each test writes a baby row and two carer
 * relations straight into the content provider, sets the static Constants, opens BabyMainActivity,
 * switches to the vaccine or reminder tab and polls with TestSupport.idleUntil, since the app's
 * tasks answer from AsyncTask's executor. Rows are read from a ListView forced into layout, and
 * alarms from ShadowAlarmManager as sorted "content@time" strings. The server is started once per
 * class, so its rows pile up across these tests, which is why each test uses its own baby id, BVR1
 * to BVR8. openBaby must run before tab, fragment, comeBack or row, because they all go through
 * home.
 */
package com.brameria.apps.brameria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brameria.apps.brameria.baby.BabyMainActivity;
import com.brameria.apps.brameria.baby.BabyRemindFragment;
import com.brameria.apps.brameria.baby.BabyVaccineFragment;
import com.brameria.apps.brameria.baby.BabyVaccineListInfo;
import com.brameria.apps.brameria.baby.remind.RemindDataActivity;
import com.brameria.apps.brameria.data.Baby;
import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.RemindInsertTask;
import com.brameria.apps.brameria.utils.DateUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A baby's vaccine schedule and reminders, their alarms, the notification and the alarms after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class VaccineRemindTest {
	/**
	 * Every alarm the app schedules goes through this manager, so its shadow lists them for
	 * alarms() and reboot().
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(AlarmManager.class);
	private final Calendar birth = Calendar.getInstance();
	/**
	 * Set by openBaby; the helpers that read it throw a NullPointerException if a test calls them
	 * first.
	 */
	private ActivityController<BabyMainActivity> home;

	/**
	 * Runs once per class. startServer stops and restarts AppServer, whose load() clears its rows,
	 * so only the tests of this class share server data.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void signIn() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		AppRun.storeSession(app, "PVR1", "Amy");
		// Constants fields are static and outlive a test, so each test sets the user again instead
		// of inheriting one.
		Constants.CURRENT_USER_ID = "PVR1";
		Constants.CURRENT_USER_TYPE = 0;
		// born 45 days ago: the first two vaccines are overdue, the other four still to come
		birth.setTimeInMillis(DateUtility.getMillisFromYMD2(DateUtility.formatYearMonthDay2(System.currentTimeMillis())));
		// Worked number: with birth 45 days back, the earliest alarmed dose at 2 months falls
		// about 15 days ahead, so vaccineAlarms expects only future times.
		birth.add(Calendar.DATE, -45);
	}

	/** The baby's row and its carers in the local store, then its home screen as the baby list opens it. */
	private BabyMainActivity openBaby(String id) throws Exception {
		// The name is stored URL-encoded in UTF-8, and Baby.name_ec below reads that same encoded
		// value back, so the row and CURRENT_BABY agree.
		ContentValues b = new ContentValues();
		b.put("_id", id);
		b.put("name", URLEncoder.encode("小寶", "utf-8"));
		b.put("birthday", DateUtility.formatYearMonthDay2(birth.getTimeInMillis()).replace('/', '-'));
		// Every remaining column gets 0 or an empty string so that none is absent; DBProviderTest
		// shows the provider refusing a row that lacks a required column.
		for (String k : new String[] { "sex", "blood", "is_delete", "updated" }) b.put(k, 0);
		for (String k : new String[] { "allergen", "milk", "diaper", "photo", "bg", "remark" }) b.put(k, "");
		app.getContentResolver().insert(DBInfo.BabyTable.CONTENT_URI, b);
		// The signed-in user PVR1 and a second carer PVR2. The reminder form is expected to offer
		// one privacy entry for each of these two, and deleteOwnReminderOnly posts as PVR2.
		String[][] carers = { { "PVR1", "媽媽" }, { "PVR2", "爸爸" } };
		for (int i = 0; i < 2; i++) {
			ContentValues r = new ContentValues();
			// Ids 9000 and 9001; Baby.relation_id below points at 9000, the row of PVR1.
			r.put("_id", 9000 + i);
			r.put("baby", id);
			r.put("user_type", 0);
			r.put("user_id", carers[i][0]);
			r.put("title", URLEncoder.encode(carers[i][1], "utf-8"));
			r.put("is_delete", 0);
			r.put("updated", 0);
			app.getContentResolver().insert(DBInfo.RelationTable.CONTENT_URI, r);
		}
		Baby baby = new Baby();
		baby._id = id;
		baby.name = "小寶";
		baby.name_ec = b.getAsString("name");
		baby.birthday = b.getAsString("birthday");
		baby.allergen = baby.milk = baby.diaper = baby.photo = baby.bg = baby.remark = "";
		baby.relation_id = 9000;
		baby.relation_title = "媽媽";
		Constants.CURRENT_BABY = baby;
		// setup() runs create, start and resume, so the tab buttons exist before tab() clicks one.
		home = Robolectric.buildActivity(BabyMainActivity.class, new Intent(app, BabyMainActivity.class).putExtra("IntentID", id)).setup();
		return home.get();
	}

	/** Taps a tab of the home screen; returns the list of its page. */
	private ListView tab(int button, Class<? extends Fragment> page) throws Exception {
		home.get().findViewById(button).performClick();
		// The page gets its view only once the main looper runs, so this polls; the && stops
		// before getView() while fragment() still returns null.
		TestSupport.idleUntil(() -> fragment(page) != null && fragment(page).getView() != null);
		return (ListView) fragment(page).getView().findViewById(R.id.list);
	}

	private Fragment fragment(Class<? extends Fragment> page) {
		// Gives the first attached fragment of the class, or null while none is attached yet.
		for (Fragment f : home.get().getSupportFragmentManager().getFragments()) if (page.isInstance(f)) return f;
		return null;
	}

	/** Leaves the home screen and comes back to it: the open tab syncs again. */
	private void comeBack() {
		// The same activity runs onResume again without being recreated, so the list views a test
		// already holds stay valid.
		home.pause().resume();
	}

	private static View row(AdapterView<?> list, int position) {
		// Robolectric makes no real layout pass, so the list is scrolled to the position, then
		// measured and laid out at a fixed 480 x 2000 px to create its child views; the child
		// index is the position minus the first visible one. Each call lays the list out again, so
		// tests fetch a row anew after the data changes.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// Gives the resource id the current drawable was created from, so it follows a change of
		// status or switch.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The scheduled alarms of the table ("vaccine", "remind") as "content@time", or all of them with their category, sorted. */
	private List<String> alarms(String table) {
		List<String> list = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			// The Intent wrapped in each PendingIntent carries the table, the content text and the
			// categories.
			Intent i = shadowOf(a.operation).getSavedIntent();
			// With table null every alarm is kept and its categories are appended, so the boot
			// test compares those as well.
			if (table == null || table.equals(i.getStringExtra("table")))
				list.add(i.getStringExtra("content") + "@" + DateUtility.formatFullDate(a.triggerAtTime) + (table == null ? i.getCategories() : ""));
		}
		Collections.sort(list);
		return list;
	}

	/** The day in so many days at hour:30. */
	private static String day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Keeps the date and sets hour:30:00, so day(1, 9) is tomorrow at 09:30:00, the same
		// arithmetic insertRemind uses.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, 30, 0);
		return DateUtility.formatFullDate(c.getTimeInMillis());
	}

	private List<String> vaccineAlarms() {
		List<String> list = new ArrayList<>();
		// The four doses still ahead of a 45-day-old baby, each at its month offset from birth.
		String[] names = { "五合一疫苗第一劑", "五合一疫苗第二劑", "卡介苗", "水痘疫苗" };
		int[] months = { 2, 4, 5, 12 };
		for (int i = 0; i < 4; i++) {
			Calendar c = (Calendar) birth.clone();
			// Relies on the lenient Calendar rolling the month over: for a birth in November
			// (month 10), adding 4 gives 14, which becomes March of the next year.
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) + months[i]);
			list.add(names[i] + "@" + DateUtility.formatFullDate(c.getTimeInMillis()));
		}
		// Sorted the way alarms() sorts, so the lists compare equal; the names sort in the order
		// listed, so index 1 stays the 4-month dose.
		Collections.sort(list);
		return list;
	}

	private int localFinish(String baby, int flag) {
		// Reads column 5 as the done state of the baby's row for that flag. It gives -1 when there
		// is no local row yet, which keeps a row not yet synced apart from one marked not done.
		try (Cursor c = app.getContentResolver().query(DBInfo.VaccineTable.CONTENT_URI, DBInfo.VaccineTable.PROJECTION,
				"baby=? AND flag=?", new String[] { baby, "" + flag }, null)) {
			return c.moveToNext() ? c.getInt(5) : -1;
		}
	}

	/**
	 * The tests expect the confirming action on the dialog's negative button.
	 */
	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	private boolean sent(String action) {
		// Searches every broadcast sent so far, not only the last one.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}

	@Test
	public void vaccineScheduleFromBirthday() throws Exception {
		openBaby("BVR1");
		ListView list = tab(R.id.btVaccine, BabyVaccineFragment.class);
		// Six rows are expected: two past doses and the four of vaccineAlarms.
		TestSupport.idleUntil(() -> list.getCount() == 6);

		View first = row(list, 0), third = row(list, 2);
		assertEquals("B型肝炎疫苗第一劑", text(first, R.id.name));
		assertEquals("出生24小時內 / " + DateUtility.formatYearMonthDay2(birth.getTimeInMillis()), text(first, R.id.desc));
		// The dose due at birth is past, so it is expected to show as overdue with its switch
		// disabled; the 2-month dose in row 2 is still open, with its switch on.
		assertEquals(R.drawable.ic_status_over, icon(first, R.id.status));
		assertFalse(first.findViewById(R.id.switcher).isEnabled());
		assertEquals("五合一疫苗第一劑", text(third, R.id.name));
		assertEquals(R.drawable.ic_status_not, icon(third, R.id.status));
		assertEquals(R.drawable.ic_switch_on, icon(third, R.id.switcher));
	}

	@Test
	public void markVaccineDoneThenNotDone() throws Exception {
		openBaby("BVR2");
		ListView list = tab(R.id.btVaccine, BabyVaccineFragment.class);
		// Waits for the alarms as well, so the tap below finds the schedule set and the count can
		// drop from 4 to 3.
		TestSupport.idleUntil(() -> list.getCount() == 6 && alarms("vaccine").size() == 4);

		// Row 2 is the 2-month dose, which localFinish looks up under flag 3.
		row(list, 2).findViewById(R.id.status).performClick();
		confirm();
		// the insert's answer brings the row (and its _id) home; done, it keeps no alarm
		TestSupport.idleUntil(() -> localFinish("BVR2", 3) == 1 && alarms("vaccine").size() == 3
				&& ((BabyVaccineListInfo) list.getItemAtPosition(2))._id != -1);
		assertEquals(R.drawable.ic_status_finish, icon(row(list, 2), R.id.status));

		// The undo is expected to reach the server as an update of the row whose _id came back
		// with the first answer, hence the broadcast check below.
		row(list, 2).findViewById(R.id.status).performClick();
		confirm();
		TestSupport.idleUntil(() -> localFinish("BVR2", 3) == 0);
		assertTrue(sent("BroadcastBabyVaccineUpdateSuccess"));
		comeBack();
		TestSupport.idleUntil(() -> icon(row(list, 2), R.id.status) == R.drawable.ic_status_not);
	}

	@Test
	public void vaccineReminderSwitch() throws Exception {
		openBaby("BVR3");
		ListView list = tab(R.id.btVaccine, BabyVaccineFragment.class);
		TestSupport.idleUntil(() -> alarms("vaccine").equals(vaccineAlarms()));

		// Row 3 is the 4-month dose. Switching it off is expected to redraw the icon at once and
		// drop only that alarm.
		row(list, 3).findViewById(R.id.switcher).performClick();
		assertEquals(R.drawable.ic_switch_off, icon(row(list, 3), R.id.switcher));
		List<String> rest = vaccineAlarms(); // the alarm follows the switch at once, without reopening the tab
		rest.remove(1);
		TestSupport.idleUntil(() -> alarms("vaccine").equals(rest));

		row(list, 3).findViewById(R.id.switcher).performClick();
		TestSupport.idleUntil(() -> alarms("vaccine").equals(vaccineAlarms()));
	}

	@Test
	public void addAndEditReminder() throws Exception {
		openBaby("BVR4");
		ListView list = tab(R.id.btToast, BabyRemindFragment.class);
		fragment(BabyRemindFragment.class).getView().findViewById(R.id.fabRemindNew).performClick();
		// Robolectric records the start request but launches nothing, so the form is built from
		// the Intent the home screen asked for.
		RemindDataActivity form = Robolectric.buildActivity(RemindDataActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		AdapterView<?> values = (AdapterView<?>) form.findViewById(R.id.value), privacy = (AdapterView<?>) form.findViewById(R.id.privacy);
		// the value grid comes from the server's list
		TestSupport.idleUntil(() -> values.getCount() == 4 && privacy.getCount() == 2);
		assertEquals("餵奶", text(row(values, 0), R.id.name));
		// Picks the first grid value and also types an "other" one; the list later shows both,
		// joined by a comma.
		row(values, 0).performClick();
		((EditText) form.findViewById(R.id.valueOther)).setText("量體溫");
		// The first privacy entry is expected to be the signed-in user's own.
		assertEquals("媽媽（自己）", text(row(privacy, 0), R.id.title));
		row(privacy, 0).performClick();
		((EditText) form.findViewById(R.id.remark)).setText("早上");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		((DatePicker) form.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		((TimePicker) form.findViewById(R.id.timePicker)).setHour(9);
		((TimePicker) form.findViewById(R.id.timePicker)).setMinute(30);
		form.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(form::isFinishing);

		comeBack();
		TestSupport.idleUntil(() -> list.getCount() == 1);
		assertEquals("事項：餵奶,量體溫", text(row(list, 0), R.id.value));
		assertEquals("備註：早上", text(row(list, 0), R.id.remark));
		assertEquals(Collections.singletonList("餵奶,量體溫@" + day(1, 9)), alarms("remind"));

		// edit: only the "other" value stays, one day later
		row(list, 0).performClick();
		RemindDataActivity edit = Robolectric.buildActivity(RemindDataActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		AdapterView<?> chosen = (AdapterView<?>) edit.findViewById(R.id.value);
		EditText other = (EditText) edit.findViewById(R.id.valueOther);
		// Waits until the form has loaded the reminder: both the grid and the stored "other" text.
		TestSupport.idleUntil(() -> chosen.getCount() == 4 && other.getText().toString().equals("量體溫"));
		// A click on the value already chosen is expected to deselect it, leaving only the typed
		// one.
		row(chosen, 0).performClick();
		// One more day makes two days from today; the time picker keeps the loaded 09:30, hence
		// day(2, 9).
		day.add(Calendar.DATE, 1);
		((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		edit.findViewById(R.id.complete).performClick();
		TestSupport.idleUntil(edit::isFinishing);

		comeBack();
		TestSupport.idleUntil(() -> text(row(list, 0), R.id.value).equals("事項：量體溫"));
		assertEquals(Collections.singletonList("量體溫@" + day(2, 9)), alarms("remind"));
	}

	private void insertRemind(String baby, String user, String privacy, String value, int hour) throws Exception {
		// The fields the form posts: times is epoch ms of tomorrow at hour:30, value is
		// URL-encoded, and privacy is a comma-wrapped list of the user ids that may see the
		// reminder.
		HashMap<String, String> data = new HashMap<>();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, 30, 0);
		data.put("times", "" + c.getTimeInMillis());
		data.put("value", URLEncoder.encode(value, "utf-8"));
		data.put("remark", "");
		data.put("privacy", privacy);
		data.put("baby", baby);
		data.put("user_type", "0");
		data.put("user_id", user);
		// get() waits only for the background part, which is enough because the row just has to be
		// on the server before the tab syncs; 10 s bounds a stuck call.
		new RemindInsertTask(app, data, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void deleteOwnReminderOnly() throws Exception {
		// Three reminders: the user's own, one by PVR2 shared with PVR1, and one PVR2 keeps to
		// itself.
		insertRemind("BVR5", "PVR1", ",PVR1,", "餵奶", 9);
		insertRemind("BVR5", "PVR2", ",PVR1,PVR2,", "看醫生", 10);
		insertRemind("BVR5", "PVR2", ",PVR2,", "吃藥", 11);
		openBaby("BVR5");
		ListView list = tab(R.id.btToast, BabyRemindFragment.class);
		// the one not shared with this user is neither listed nor rung
		TestSupport.idleUntil(() -> list.getCount() == 2);
		assertEquals(2, alarms("remind").size());

		// Row 0 is expected to be the other carer's shared reminder, where a long click only shows
		// the toast; row 1 is the user's own and goes after confirming.
		row(list, 0).performLongClick();
		assertEquals(app.getString(R.string.toast_baby_remind_no_self), ShadowToast.getTextOfLatestToast());
		row(list, 1).performLongClick();
		confirm();
		TestSupport.idleUntil(() -> list.getCount() == 1);
		assertEquals("事項：看醫生", text(row(list, 0), R.id.value));
		assertEquals(Collections.singletonList("看醫生@" + day(1, 10)), alarms("remind"));
	}

	@Test
	public void editOfAReminderGoneMeanwhileAsksForAValue() throws Exception {
		insertRemind("BVR8", "PVR1", ",PVR1,", "餵奶", 9);
		openBaby("BVR8");
		ListView list = tab(R.id.btToast, BabyRemindFragment.class);
		TestSupport.idleUntil(() -> list.getCount() == 1);
		row(list, 0).performClick();
		// The edit Intent carries the reminder's local _id as a long extra.
		Intent edit = shadowOf(home.get()).getNextStartedActivity();
		// another carer deleted it, and a sync took the row away before the form opened
		app.getContentResolver().delete(DBInfo.RemindTable.CONTENT_URI, "_id=?", new String[] { "" + edit.getLongExtra("_id", -1) });
		RemindDataActivity form = Robolectric.buildActivity(RemindDataActivity.class, edit).setup().get();
		TestSupport.idleUntil(() -> sent("BroadcastDataRemindViewSuccess"));
		form.findViewById(R.id.complete).performClick();
		// With the row gone the form loads no value, so saving is expected to set the value error
		// on the "other" field.
		assertEquals(app.getString(R.string.toast_baby_remind_data_error_value),
				((EditText) form.findViewById(R.id.valueOther)).getError().toString());
	}

	@Test
	public void alarmPostsNotification() throws Exception {
		openBaby("BVR6");
		tab(R.id.btVaccine, BabyVaccineFragment.class);
		TestSupport.idleUntil(() -> alarms("vaccine").size() == 4);

		// peekNextScheduledAlarm gives the earliest trigger. Of the four, the 2-month dose is the
		// earliest, which is why its name is the expected text.
		shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
		TestSupport.idleUntil(() -> !shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("小寶的提醒", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("五合一疫苗第一劑", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notify, String.valueOf(n.sound));

		n.contentIntent.send();
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(LoginMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** A reboot loses every alarm. */
	private void reboot() {
		// Copies the list first, because cancel() removes entries from the shadow's own list,
		// which would break direct iteration.
		for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms())) alarmManager.cancel(a.operation);
	}

	@Test
	public void bootSetsTheSameAlarms() throws Exception {
		insertRemind("BVR7", "PVR1", ",PVR1,", "餵奶", 9);
		openBaby("BVR7");
		tab(R.id.btVaccine, BabyVaccineFragment.class);
		TestSupport.idleUntil(() -> alarms("vaccine").size() == 4);
		tab(R.id.btToast, BabyRemindFragment.class);
		TestSupport.idleUntil(() -> alarms(null).size() == 5);
		home.pause();
		List<String> before = alarms(null);

		reboot();
		// sendBroadcast only queues the delivery; idling the main looper runs the boot receiver,
		// which is expected to set the same five alarms.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, alarms(null));

		reboot();
		// With the stored user id removed, boot is expected to set no alarm; commit() writes
		// synchronously, so the receiver sees the change.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_user_id").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, alarms(null).size());
	}
}
