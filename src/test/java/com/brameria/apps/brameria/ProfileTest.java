package com.brameria.apps.brameria;

import static com.brameria.apps.brameria.SignInTest.map;
import static com.brameria.apps.brameria.SignInTest.open;
import static com.brameria.apps.brameria.SignInTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brameria.apps.brameria.db.DBInfo;
import com.brameria.apps.brameria.main.AccountFragment;
import com.brameria.apps.brameria.task.NannyInsertTask;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Editing the own profile from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		SignInTest.host = TestSupport.startServer();
	}

	/** The account tab of the main screen. */
	static View accountTab(MainActivity main) {
		// The account tab is the view of the AccountFragment among the main screen's fragments.
		// The test fails if there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof AccountFragment) return f.getView();
		throw new AssertionError("no account tab");
	}

	/** A tap on a row of the account tab (its listener acts on the touch events). */
	static void tap(View row) {
		// A DOWN and then an UP at (0,0). The rows react to touch events, so performClick() would
		// not reach their listener.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void nannyInASystemEditsHerNameAfterARestartAndKeepsHerSystem() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		String id = SignInTest.serve(new NannyInsertTask(app, map("user", "fbEdit1", "name", "Nina", "birthday", "1985-03-04", "email", "n@mail.example", "phone", "0911", "photo", SignInTest.host + "/nina.jpg",
				"exp", "1,0,1", "exp_year", "3",
				"system_id", "1", "system_city_id", "1", "system_name", "s", "licence", "L0,L1,L2", "training", "2019|126"), false), "IntentUserID");
		LoginIdentityActivity identity = open(SignInTest.facebook("fbEdit1", "female"), LoginIdentityActivity.class);
		identity.findViewById(R.id.btNanny).performClick();
		// Choosing the nanny identity finishes the sign-in screen and starts MainActivity.
		TestSupport.idleUntil(identity::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(identity).getNextStartedActivity().getComponent().getClassName());

		// the app starts again: the stored session opens the main screen
		Constants.CURRENT_NANNY = null;
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		tap(accountTab(main).findViewById(R.id.layData));
		LoginDataActivity form = open(shadowOf(main).getNextStartedActivity(), LoginDataActivity.class);
		// 99 is the type that opens the form for editing an existing profile.
		assertEquals(99, form.getIntent().getIntExtra("IntentLoginDataType", -1));
		// The system spinner fills asynchronously. Only after that can the form select the stored
		// city, town and system.
		TestSupport.idleUntil(() -> ((android.widget.Spinner) form.findViewById(R.id.spNannySystem)).getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the form selects the stored city, town and system
		// The second entry of "L0,L1,L2" goes into the second licence field.
		assertEquals("L1", ((EditText) form.findViewById(R.id.license_1)).getText().toString());

		((EditText) form.findViewById(R.id.name)).setText("Nina Lee");
		shadowOf(form).clickMenuItem(R.id.action_menu_complete);
		TestSupport.idleUntil(form::isFinishing);
		ContentValues nanny = row(app, DBInfo.NannyTable.CONTENT_URI, id);
		// The row keeps the name with its space as "+", while the tab below shows "Nina Lee".
		assertEquals("Nina+Lee", nanny.getAsString("name"));
		// Editing the name must keep her system and her licence list unchanged.
		assertEquals(1L, (long) nanny.getAsLong("system_id"));
		assertEquals("L0,L1,L2", nanny.getAsString("licence"));
		assertEquals(id, Constants.CURRENT_NANNY._id);
		assertEquals("1,0,1", Constants.CURRENT_NANNY.exp);

		// Pausing and resuming makes the account tab read the changed name again.
		controller.pause().resume();
		assertEquals("Nina Lee", ((TextView) accountTab(main).findViewById(R.id.name)).getText().toString());
	}
}
