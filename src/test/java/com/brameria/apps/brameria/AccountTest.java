package com.brameria.apps.brameria;

import static com.brameria.apps.brameria.ProfileTest.accountTab;
import static com.brameria.apps.brameria.ProfileTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.brameria.apps.brameria.main.account.FeedbackActivity;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account tab: privacy page, feedback and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void grantStorage() {
		// Granted again before each test, because every Robolectric test starts with a fresh
		// application.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** The app's start with a parent's stored session: the main screen. */
	private MainActivity start(String user) {
		// The stored session makes LoginMainActivity start MainActivity instead of showing the
		// sign-in buttons.
		AppRun.storeSession(app, user, "Amy");
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		MainActivity main = SignInTest.open(shadowOf(login).getNextStartedActivity(), MainActivity.class);
		// Runs the posted main-thread work so the tab fragments exist before the test looks for
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private String text(int id) {
		return app.getString(id);
	}

	@Test
	public void privacyPageAndFeedback() throws Exception {
		MainActivity main = start("Pfeedback1");
		// tap() sends raw touch events because these rows act on touches, not clicks.
		tap(accountTab(main).findViewById(R.id.layPrivacy));
		shadowOf(Looper.getMainLooper()).idle();
		// The privacy page is found by its fragment tag "webview".
		DialogFragment page = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("webview");
		assertEquals(Constants.URL_USER_CONSENT, page.getArguments().getString("url"));
		assertTrue(page.getDialog().isShowing());

		tap(accountTab(main).findViewById(R.id.layFeedback));
		FeedbackActivity feedback = SignInTest.open(shadowOf(main).getNextStartedActivity(), FeedbackActivity.class);
		// The first submit has empty content and must stop at the toast.
		feedback.findViewById(R.id.submit).performClick();
		assertEquals(text(R.string.toast_account_feedback_content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.content)).setText("很好用，謝謝");
		feedback.findViewById(R.id.submit).performClick();
		// Waits until the activity finishes after the server has answered the feedback insert.
		TestSupport.idleUntil(feedback::isFinishing);
		assertEquals(text(R.string.toast_account_feedback_insert_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutReturnsToTheLoginScreenForFacebookAndLineUsers() throws Exception {
		// Plogout1 signs in with a Facebook access token and Plogout2 without one. Both must end
		// the same way.
		for (String user : new String[] { "Plogout1", "Plogout2" }) {
			if (user.equals("Plogout1")) AccessToken.setCurrentAccessToken(new AccessToken("fbLogout1")); // a Facebook user
			MainActivity main = start(user);
			accountTab(main).findViewById(R.id.logout).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			// storeSession wrote 0. Logout must leave -1 in pref_user_type.
			assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_user_type", 0));
			assertTrue(main.isFinishing());
			assertNull(AccessToken.getCurrentAccessToken());
			LoginMainActivity login = SignInTest.open(shadowOf(main).getNextStartedActivity(), LoginMainActivity.class);
			// With the session gone, the fresh sign-in screen forwards nowhere and keeps its
			// buttons.
			assertNull(shadowOf(login).getNextStartedActivity()); // the sign-in buttons stay
		}
	}
}
