package com.brameria.apps.brameria.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.brameria.apps.brameria.Constants;
import com.brameria.apps.brameria.db.DBInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brameria.apps.brameria.TestSupport;

/** The app's own tasks against the server stand-in on 127.0.0.1: the sync rules every list rests on. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	/**
	 * The server's base address, used to check the uploaded image's URL.
	 */
	private static String host;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		host = TestSupport.startServer();
	}

	/** Runs the task's background part, then its onPostExecute on the main looper. */
	private void run(AsyncTask<Void, ?, ?> task) throws Exception {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		// Keeps consecutive calls out of the same millisecond. That is the unit of AppServer's
		// updated stamps, which view compares with >= against the posted date.
		Thread.sleep(2);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The latest broadcast of the whole test; this throws if none was sent.
		return sent.get(sent.size() - 1);
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> m = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private void lifeView(String baby) throws Exception {
		// 0 on the first view fetches every row; the test expects the task to store a later date
		// here, which makes the next view incremental.
		long date = PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_updated_baby_life_" + baby, 0);
		run(new BabyLifeViewTask(app, map("baby", baby, "date", "" + date), baby, false));
		assertEquals("BroadcastBabyLifeViewSuccess", lastBroadcast().getAction());
	}

	/** _id:value of the local drink rows of the baby. */
	private List<String> localDrinks(String baby) {
		List<String> rows = new ArrayList<>();
		// Column 5 is read as the drink value, 120 or 90 below.
		try (Cursor c = app.getContentResolver().query(DBInfo.DrinkTable.CONTENT_URI, DBInfo.DrinkTable.PROJECTION,
				"baby=?", new String[] { baby }, "_id ASC")) {
			while (c.moveToNext()) rows.add(c.getLong(0) + ":" + c.getInt(5));
		}
		return rows;
	}

	@Test
	public void insertedRecordsComeBackChangesOnlySinceTheStoredDateAndSoftDeletesRemove() throws Exception {
		String baby = "Bsync";
		for (String ml : new String[] { "120", "90" }) {
			run(new DrinkInsertTask(app, map("baby", baby, "times", "1700000000000", "value", ml, "feel", "1", "remark", "",
					"user_type", "0", "user_id", "P1"), false));
			assertEquals("BroadcastBabyDailyDrinkInsertSuccess", lastBroadcast().getAction());
		}
		lifeView(baby);
		List<String> rows = localDrinks(baby);
		// The _ids come from the server, so they are read back rather than assumed.
		String first = rows.get(0).split(":")[0], second = rows.get(1).split(":")[0];
		assertEquals(Arrays.asList(first + ":120", second + ":90"), rows);

		// the second row is gone locally; with the stored date only the changed first row comes again
		app.getContentResolver().delete(DBInfo.DrinkTable.CONTENT_URI, "_id=?", new String[] { second });
		// Only the first row changes, so its updated passes the stored date while the deleted
		// second row's does not, and that row stays gone.
		run(new DrinkUpdateTask(app, map("baby", baby, "_id", first, "times", "1700000000000", "value", "150", "feel", "1",
				"remark", ""), false));
		lifeView(baby);
		assertEquals(Arrays.asList(first + ":150"), localDrinks(baby));

		// Posts only is_delete. AppServer's update copies just the posted columns, and view still
		// returns the soft-deleted row so the app can drop it locally.
		run(new DrinkUpdateTask(app, map("baby", baby, "_id", first, "is_delete", "1"), false));
		assertEquals("BroadcastBabyDailyDrinkUpdateSuccess", lastBroadcast().getAction());
		lifeView(baby);
		assertEquals(new ArrayList<String>(), localDrinks(baby));
	}

	@Test
	public void unknownUserGoesToRegistration() throws Exception {
		Constants.CURRENT_USER_TYPE = 0;
		// AppServer answers an unknown user with the bare string DATA_EMPTY; the task is expected
		// to turn that into the success broadcast with IntentType 0.
		run(new UserLoginTask(app, map("user", "nobody", "type", "0", "device_type", "0", "device_token", "t"), false));
		assertEquals("BroadcastTaskUserLoginSuccess", lastBroadcast().getAction());
		assertEquals(0, lastBroadcast().getIntExtra("IntentType", -1));
	}

	@Test
	public void joiningABabyTwiceIsRefused() throws Exception {
		// Creating the baby also makes AppServer add a live relation for mid P5, so joining again
		// as P5 is refused.
		run(new BabyInsertTask(app, map("mid", "P5", "name", "b", "sex", "0", "birthday", "2024-01-01", "blood", "0",
				"milk", "", "diaper", "", "relation_type", "0", "relation_title", "ma"), false));
		String baby = lastBroadcast().getStringExtra("IntentBabyDataID");

		run(new RelationInsertTask(app, map("baby", baby, "user_type", "0", "user_id", "P5", "title", "ma"), false));
		assertEquals("BroadcastRelationInsertExist", lastBroadcast().getAction());
		// AppServer compares only baby and user_id, so another user id is accepted.
		run(new RelationInsertTask(app, map("baby", baby, "user_type", "1", "user_id", "N5", "title", "nanny"), false));
		assertEquals("BroadcastRelationInsertSuccess", lastBroadcast().getAction());
	}

	@Test
	public void uploadedImageIsServedAtItsUrl() throws Exception {
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), jpeg);
		run(new UploadImageTask(app, file, false));
		String url = lastBroadcast().getStringExtra("IntentUploadImage");
		// The URL must point at this server; the bytes come back from AppServer's store of PUT
		// bodies.
		assertTrue(url, url.startsWith(host + "/"));

		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			for (int b; (b = in.read()) >= 0; ) got.write(b);
		}
		assertArrayEquals(jpeg, got.toByteArray());
	}
}
