/*
 * Robolectric tests that drive sign-in through the login screen, the parent or nanny choice, the
 * registration form and the crash report, checking the screens started, the toasts, the static
 * user fields and the rows in the local provider. The test sets the account that sign-in returns
 * through signin.* system properties before a click and clears them after it. Helpers chain
 * together: facebook returns the intent of the next screen, open builds that screen after checking
 * its class, serve seeds the test server through the app's own tasks, and row reads back a
 * provider row. The server is started once per class.
 */
package com.brameria.apps.brameria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.ListView;

import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.task.BabyInsertTask;
import com.brameria.apps.brameria.task.ParentsInsertTask;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Sign-in with Facebook or LINE, the parent/nanny choice, registration, and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * Base URL from TestSupport.startServer; picture URLs are built from it and uploaded photo
	 * URLs are checked against it.
	 */
	static String host;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once for the class; the server-failure test stops the server and starts it again
		// for the tests after it.
		host = TestSupport.startServer();
	}

	@Before
	public void freshStart() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Reset before each test so the checks after registration see values written by this test,
		// not left over from an earlier one; parents end as type 0 and nannies as type 1.
		Constants.CURRENT_USER_ID = "";
		Constants.CURRENT_USER_TYPE = -1;
	}

	@After
	public void signedOut() {
		// Runs even when a test fails partway, so a later sign-in cannot pick up a stale account
		// id.
		noAccount();
	}

	static void noAccount() {
		// Clearing a property that was never set does nothing, so this is fine to call twice in a
		// row.
		for (String k : new String[] { "id", "name", "email", "picture", "gender" }) System.clearProperty("signin." + k);
	}

	/** Facebook sign-in on the login screen as the account id: returns the intent of the screen it opens. */
	static Intent facebook(String id, String gender) throws Exception {
		System.setProperty("signin.id", id);
		System.setProperty("signin.name", "Amy " + id);
		System.setProperty("signin.email", id + "@mail.example");
		System.setProperty("signin.picture", host + "/fb/" + id + ".jpg");
		System.setProperty("signin.gender", gender);
		// setup() takes the activity through create, start and resume, so the Facebook button is
		// live.
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		login.findViewById(R.id.btFB).performClick();
		// The login screen finishing is the sign of a completed sign-in; without this wait the
		// started intent may not exist yet.
		TestSupport.idleUntil(login::isFinishing);
		// Cleared at once so a second sign-in in the same test starts from no account.
		noAccount();
		// Returns null if sign-in started no screen.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Builds the screen the intent names (after the app started it). */
	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails with the wrong class name rather than building the wrong screen; an intent with no
		// component would throw here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		// Reads pairs: map("user", "a", "name", "b") gives {user=a, name=b}; a repeated key keeps
		// its last value, and an odd count throws on the final key.
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** Runs one of the app's tasks to set up the server; returns the extra of its last broadcast. */
	static String serve(AsyncTask<Void, ?, ?> task, String extra) throws Exception {
		// Blocks up to ten seconds for the task and throws TimeoutException after that.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		// Idling the main looper delivers what the task posted on finishing, so its broadcast is
		// recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// For example, the new parent id under "IntentUserID".
		return TestSupport.lastExtra(extra);
	}

	static ContentValues row(Context c, Uri table, String id) {
		ContentValues v = new ContentValues();
		// Looks the row up by _id; try-with-resources closes the cursor even when the assertion
		// fails.
		try (Cursor cursor = c.getContentResolver().query(table, null, "_id=?", new String[] { id }, null)) {
			assertTrue("no row " + id, cursor.moveToFirst());
			android.database.DatabaseUtils.cursorRowToContentValues(cursor, v);
		}
		return v;
	}

	/** Picks an image (gallery or camera item) on the photo dialog, lets the crop stand-in cut it and waits for the upload. */
	static void pickPhoto(Activity form, int item, Intent result) throws Exception {
		// Item 0 is the gallery and item 1 the camera in the tests below.
		form.findViewById(R.id.photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Hands the picked image back as the picker's result, after which the form starts the crop
		// screen.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, result);
		Intent crop = shadowOf(form).getNextStartedActivity();
		// The crop screen is built with the form's own request and its result code is passed back
		// with no data.
		Activity cropper = Robolectric.buildActivity(com.android.camera.CropImage.class, crop).setup().get();
		shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), null);
		// Done only once the upload success broadcast is the latest one.
		TestSupport.idleUntil(() -> "BroadcastUploadImageSuccess".equals(lastBroadcast()));
	}

	static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the action of the most recent broadcast counts; null when nothing was sent.
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void facebookSignInHandsTheProfileToTheIdentityChoice() throws Exception {
		Intent identity = facebook("fbSignIn1", "male");
		assertEquals(LoginIdentityActivity.class.getName(), identity.getComponent().getClassName());
		assertEquals("Amy fbSignIn1", identity.getStringExtra("IntentLoginDataName"));
		assertEquals(host + "/fb/fbSignIn1.jpg", identity.getStringExtra("IntentLoginDataPic"));
		assertEquals("fbSignIn1@mail.example", identity.getStringExtra("IntentLoginDataEmail"));
		// Gender "male" maps to sex 1; the parent test signs in as "female" and stores sex 0.
		assertEquals(1, identity.getIntExtra("IntentLoginDataSex", -1));
		assertEquals("fbSignIn1", identity.getStringExtra("IntentLoginDataUserId"));
		assertEquals(text(R.string.toast_welcome_fb_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lineSignInOpensTheIdentityChoiceAndACancelledOneStays() throws Exception {
		// Two rounds: a LINE account, then null, which leaves signin.id unset so the sign-in
		// fails.
		for (String id : new String[] { "lineSignIn1", null }) {
			if (id != null) System.setProperty("signin.id", id);
			System.setProperty("signin.picture", host + "/line.jpg");
			LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
			login.findViewById(R.id.btLINE).performClick();
			Intent request = shadowOf(login).getNextStartedActivity();
			Activity line = open(request, LineAuthenticationActivity.class);
			// The LINE screen's result code and intent go back to the login screen as its activity
			// result.
			shadowOf(login).receiveResult(request, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
			Intent next = shadowOf(login).getNextStartedActivity();
			if (id == null) {
				assertEquals(null, next);
				assertEquals(text(R.string.toast_welcome_line_fail), ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(LoginIdentityActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(id, next.getStringExtra("IntentLoginDataUserId"));
				// The identity screen is told the sign-in came from LINE as type 1.
				assertEquals(1, next.getIntExtra("IntentLoginDataType", -1));
				// Clears the id so the second round really has no account; the picture property
				// stays until the next round sets it again.
				noAccount();
			}
		}
	}

	@Test
	public void knownUserSyncsItsBabiesUnknownOneRegistersAndFailureToasts() throws Exception {
		// Puts a parent for fbKnown1 and a baby linked to it by "mid" on the server, so signing in
		// as fbKnown1 finds an existing user.
		String parent = serve(new ParentsInsertTask(app, map("user", "fbKnown1", "name", "Amy"), false), "IntentUserID");
		String baby = serve(new BabyInsertTask(app, map("mid", parent, "name", "b", "sex", "0", "birthday", "2024-01-01",
				"blood", "0", "milk", "", "diaper", "", "relation_type", "0", "relation_title", "ma"), false), "IntentBabyDataID");

		LoginIdentityActivity identity = open(facebook("fbKnown1", "female"), LoginIdentityActivity.class);
		assertTrue(TestSupport.onlyOwnBroadcasts("BroadcastRelationViewSuccess")); // no other app's broadcast opens the main screen
		identity.findViewById(R.id.btParents).performClick();
		TestSupport.idleUntil(identity::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(identity).getNextStartedActivity().getComponent().getClassName());
		// The current user is the server's parent id, not the Facebook id.
		assertEquals(parent, Constants.CURRENT_USER_ID);
		// Signing in copied the parent and the baby into the local provider.
		assertEquals(parent, row(app, DBInfo.ParentsTable.CONTENT_URI, parent).getAsString("_id"));
		assertEquals("b", row(app, DBInfo.BabyTable.CONTENT_URI, baby).getAsString("name"));

		// fbNew1 has no server record, so choosing nanny opens the registration form instead of
		// the main screen.
		identity = open(facebook("fbNew1", "female"), LoginIdentityActivity.class);
		identity.findViewById(R.id.btNanny).performClick();
		TestSupport.idleUntil(identity::isFinishing);
		Intent data = shadowOf(identity).getNextStartedActivity();
		assertEquals(LoginDataActivity.class.getName(), data.getComponent().getClassName());
		assertEquals("fbNew1", data.getStringExtra("IntentLoginDataUserId"));

		identity = open(facebook("fbDown1", "female"), LoginIdentityActivity.class);
		identity.findViewById(R.id.btLaw).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// btLaw shows the terms in a dialog tagged "webview".
		assertTrue(((DialogFragment) identity.getSupportFragmentManager().findFragmentByTag("webview")).getDialog().isShowing());
		// With the server down, the parent choice must fail and show a toast; the finally block
		// restarts it for the tests that follow.
		AppServer.stop();
		try {
			identity.findViewById(R.id.btParents).performClick();
			TestSupport.idleUntil(() -> text(R.string.toast_login_identity_login_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.startServer();
		}
		assertEquals(false, identity.isFinishing());
	}

	@Test
	public void parentRegistersWithPhotoBirthdayAndTown() throws Exception {
		LoginIdentityActivity identity = open(facebook("fbParent1", "female"), LoginIdentityActivity.class);
		identity.findViewById(R.id.btParents).performClick();
		TestSupport.idleUntil(identity::isFinishing);
		LoginDataActivity form = open(shadowOf(identity).getNextStartedActivity(), LoginDataActivity.class);

		// A small 40 by 30 JPEG on disk serves as the gallery pick.
		File jpeg = File.createTempFile("gallery", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pickPhoto(form, 0, new Intent().setData(Uri.fromFile(jpeg)));

		form.findViewById(R.id.birthday).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// DatePicker months start at 0, so month 4 is May and the stored date is "1990-05-06".
		picker.updateDate(1990, 4, 6);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle before and after picking the city, so the date and then the city take effect before
		// the town is chosen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AppCompatSpinner) form.findViewById(R.id.spCity)).setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((AppCompatSpinner) form.findViewById(R.id.spTown)).setSelection(2);

		// Completing with no phone must mark the phone field and shake it.
		shadowOf(form).clickMenuItem(R.id.action_menu_complete);
		EditText phone = (EditText) form.findViewById(R.id.phone);
		assertEquals(text(R.string.toast_login_data_error_phone), String.valueOf(phone.getError()));
		assertNotNull(phone.getAnimation()); // it shakes
		phone.setText("0911000111");
		shadowOf(form).clickMenuItem(R.id.action_menu_complete);
		TestSupport.idleUntil(form::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// The new user id is saved under pref_user_id and also set as the current user.
		String id = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user_id", "");
		assertEquals(id, Constants.CURRENT_USER_ID);
		assertEquals(0, Constants.CURRENT_USER_TYPE);
		ContentValues user = row(app, DBInfo.ParentsTable.CONTENT_URI, id);
		assertEquals("1990-05-06", user.getAsString("birthday"));
		assertEquals(0, (int) user.getAsInteger("sex"));
		assertEquals(1, (int) user.getAsInteger("city_id"));
		// Town ids run on across cities: position 2 in city 1 comes after every town of city 0.
		assertEquals(Constants.CITY_TOWN_COUNT[0] + 2, (int) user.getAsInteger("town_id"));
		// The uploaded photo is on the test server, not the Facebook picture under /fb/.
		assertTrue(user.getAsString("photo"), user.getAsString("photo").startsWith(host + "/") && !user.getAsString("photo").contains("/fb/"));
	}

	@Test
	public void nannyRegistersInASystemWithCameraPhotoAndTraining() throws Exception {
		LoginIdentityActivity identity = open(facebook("fbNanny1", "female"), LoginIdentityActivity.class);
		identity.findViewById(R.id.btNanny).performClick();
		TestSupport.idleUntil(identity::isFinishing);
		LoginDataActivity form = open(shadowOf(identity).getNextStartedActivity(), LoginDataActivity.class);

		AppCompatSpinner systems = (AppCompatSpinner) form.findViewById(R.id.spNannySystem);
		// Turning on the care system and choosing city 2 makes the form fetch that city's systems
		// from the server; the wait ends when the first one has item id 2.
		form.findViewById(R.id.rbSystemOn).performClick();
		((AppCompatSpinner) form.findViewById(R.id.spNannySystemCity)).setSelection(2);
		// the nanny system list comes from the server; the city's centre
		TestSupport.idleUntil(() -> systems.getCount() > 0 && systems.getAdapter().getItemId(0) == 2);

		// A camera result carries the image as a "data" bitmap extra, not a file URI.
		pickPhoto(form, 1, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// Sets the birthday through the date picker's broadcast instead of opening the dialog.
		app.sendBroadcast(new Intent("BroadcastDatePickerSet").putExtra("IntentDatePickerSet", "1985-03-04"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) form.findViewById(R.id.phone)).setText("0911000222");

		// With the year and hours empty the training entry is refused with a toast.
		form.findViewById(R.id.training_add).performClick();
		assertEquals(text(R.string.toast_login_data_error_training), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.training_year)).setText("2019");
		((EditText) form.findViewById(R.id.training_hour)).setText("126");
		form.findViewById(R.id.training_add).performClick();
		assertEquals(1, ((ListView) form.findViewById(R.id.lvTraining)).getAdapter().getCount());

		shadowOf(form).clickMenuItem(R.id.action_menu_complete);
		// The first empty licence field gets the error.
		assertEquals(text(R.string.toast_login_data_error_license), String.valueOf(((EditText) form.findViewById(R.id.license_0)).getError()));
		int[] licences = { R.id.license_0, R.id.license_1, R.id.license_2 };
		for (int i = 0; i < 3; i++) ((EditText) form.findViewById(licences[i])).setText("L" + i);
		shadowOf(form).clickMenuItem(R.id.action_menu_complete);
		TestSupport.idleUntil(form::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		String id = PreferenceManager.getDefaultSharedPreferences(app).getString("pref_user_id", "");
		assertEquals(id, Constants.CURRENT_USER_ID);
		assertEquals(1, Constants.CURRENT_USER_TYPE);
		ContentValues nanny = row(app, DBInfo.NannyTable.CONTENT_URI, id);
		// system_id is the item id of the selected system, 2.
		assertEquals(2L, (long) nanny.getAsLong("system_id"));
		assertEquals(1, Constants.CURRENT_NANNY.system); // the post form reads it: "in a care system"
		// Licences are joined with commas, and each training entry is stored as year|hours, giving
		// "2019|126".
		assertEquals("L0,L1,L2", nanny.getAsString("licence"));
		assertEquals("2019|126", nanny.getAsString("training"));
		// No experience was entered, so three zeros are stored.
		assertEquals("0,0,0", nanny.getAsString("exp"));
		assertEquals("0,0,0", Constants.CURRENT_NANNY.exp);
	}

	@Test
	public void anUncaughtExceptionLeavesItsReportFile() throws Exception {
		// The crash file depends on the app having started; a login screen is built first to make
		// that happen.
		Robolectric.buildActivity(LoginMainActivity.class).setup();
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crashSignIn1");
		});
		crash.start();
		// join returns once the thread has died and the uncaught exception has been handled.
		crash.join();
		// Exactly one report whose name starts with "crash-" must exist, and it must contain the
		// thrown message.
		File[] reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("crashSignIn1"));
	}
}
