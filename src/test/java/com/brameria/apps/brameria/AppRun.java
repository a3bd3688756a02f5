package com.brameria.apps.brameria;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameria.apps.brameria.db.DBInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (no *Test suffix, so `mvn test` skips it): starts the launcher activity that the manifest
 * declares (with -Dstart.user=<id> a parent's session is stored first), taps the views that -Dstart.clicks names (ids, comma-separated) following the screens the
 * app opens, prints the visible views with their texts and writes target/screen-start.png. Run by {@link Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without start.user, nothing is stored, and the app starts as on a fresh install.
		if (!System.getProperty("start.user", "").isEmpty()) {
			storeSession(context, System.getProperty("start.user"), System.getProperty("signin.name", "Amy"));
		}
		// The launcher activity is taken from the manifest, so the run follows whatever the app
		// declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = follow(open(launch));
		// An empty start.clicks splits to one empty id, which the next line skips.
		for (String id : System.getProperty("start.clicks", "").split(",")) {
			if (id.trim().isEmpty()) continue;
			System.out.println("Tap #" + id.trim() + " on " + activity.getClass().getSimpleName());
			// Ids are looked up by their resource name within the app's package.
			activity.findViewById(context.getResources().getIdentifier(id.trim(), "id", context.getPackageName())).performClick();
			activity = follow(activity);
		}

		View root = activity.getWindow().getDecorView();
		System.out.println("Screen " + activity.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
		dump(root, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog");
			dump(dialog.getWindow().getDecorView(), "  ");
		}

		// Only the activity's decor view is drawn; a showing dialog has its own window and is not
		// in the picture.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("app.buildDir", "target"), "screen-start.png");
		try (OutputStream os = new FileOutputStream(out)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	/** A parent's stored session, as sign-in leaves it: the two prefs and the user's row. */
	static void storeSession(Context context, String id, String name) {
		// commit() writes at once, so the prefs are in place before the launcher activity reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_user_type", 0).putString("pref_user_id", id).commit();
		ContentValues v = new ContentValues();
		v.put("_id", id);
		// Every column gets a value: text columns get empty strings, the others 0.
		for (String k : new String[] { "user", "birthday", "email", "address", "phone", "tel", "line", "wechat", "whatsapp", "photo", "device_token", "arn" }) v.put(k, "");
		for (String k : new String[] { "sex", "city_id", "town_id", "device_type", "is_delete", "updated" }) v.put(k, 0);
		v.put("name", name);
		// a task of an earlier test may still have written the row
		context.getContentResolver().delete(DBInfo.ParentsTable.CONTENT_URI, "_id=?", new String[] { id });
		context.getContentResolver().insert(DBInfo.ParentsTable.CONTENT_URI, v);
	}

	private static Activity open(Intent intent) throws Exception {
		System.out.println("Open " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Lets the background tasks and the main looper run, then goes on to the screen the activity opened, if any. */
	private static Activity follow(Activity activity) throws Exception {
		// About three seconds of idling and sleeping gives tasks on other threads time to finish
		// and post back; slower ones are missed.
		for (int i = 0; i < 30; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		Intent next;
		do {
			next = shadowOf(activity).getNextStartedActivity();
		} while (next != null && next.getComponent() == null); // e.g. the permission request
		// This recurses until a screen starts no further activity.
		return next == null ? activity : follow(open(next));
	}

	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return; // hidden, or off the screen
		// An id whose top byte is 0 is not from the app's resources, for example a generated one,
		// so no entry name is looked up.
		String id = v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
