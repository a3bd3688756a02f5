/*
 * Robolectric tests of the app's start. Without a stored session, LoginMainActivity shows the
 * Facebook and LINE buttons and opens nothing. With one, it forwards to MainActivity, carrying a
 * push "cmd" payload. MainActivity then shows four tabs, selects the third and opens the growth
 * page that the payload names.
 */
package com.brameria.apps.brameria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the sign-in screen, or with a stored session the main screen and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void grantStorage() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void withoutSessionShowsSignIn() {
		// No session is stored here, and each Robolectric test gets fresh preferences, so the
		// sign-in screen must stay.
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.btFB).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btLINE).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedSessionOpensMainScreen() throws Exception {
		// The parent row and prefs that sign-in would leave.
		AppRun.storeSession(app, "P1", "Amy");

		// a push payload that LoginMainActivity forwards: open the growth page of the baby area
		Intent launch = new Intent().putExtra("cmd", "{\"app\":\"baby\",\"action\":\"baby_area\",\"baby_area\":\"growth\"}");
		// The "cmd" extra is the JSON payload that LoginMainActivity has to pass on to
		// MainActivity.
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class, launch).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// MainActivity is built from the forwarded intent so that it sees the same payload.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(getMainLooper()).idle();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
		// There are four tabs, and the account tab is the last one, at index 3.
		assertEquals(4, tabs.getTabCount());
		assertEquals(main.getString(R.string.tabs_main_account), tabs.getTabAt(3).getText());
		// The "baby" payload selects pager page 2 and then starts GrowthActivity, which is checked
		// on the next line.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("com.brameria.apps.brameria.main.area.GrowthActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
