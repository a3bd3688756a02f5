package com.brameria.apps.brameria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import appserver.AppServer;

/** Shared by the tests: the server stand-in on the port the build reserved, and waiting for the app's tasks. */
public final class TestSupport {
	private TestSupport() {}

	/** Starts the server stand-in afresh, without what earlier test classes stored, on the port that url.host names; returns its address. */
	public static String startServer() throws Exception {
		AppServer.stop();
		int port = AppServer.start(Integer.getInteger("server.port", 0));
		String host = "http://127.0.0.1:" + port;
		if (System.getProperty("url.host") == null) {
			System.setProperty("url.host", host);
			System.setProperty("url.storage.host", host);
			System.setProperty("url.weather.host", host);
		}
		return host;
	}

	/** The extra of the last broadcast that carries it (a task of an earlier test may still answer late). */
	public static String lastExtra(String extra) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i).hasExtra(extra)) return sent.get(i).getStringExtra(extra);
		return null;
	}

	/** Idles the main looper until the condition holds (tasks finish on AsyncTask's executor), at most 10 s. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}

	/** True when receivers of the action are registered and none is exported: another app's broadcast of it reaches none. */
	public static boolean onlyOwnBroadcasts(String action) {
		List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
		receivers = receivers.stream().filter(r -> r.intentFilter.hasAction(action)).collect(Collectors.toList());
		return !receivers.isEmpty() && receivers.stream().allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
	}
}
