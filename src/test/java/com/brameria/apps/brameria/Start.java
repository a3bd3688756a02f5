package com.brameria.apps.brameria;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import appserver.AppServer;

/**
 * `mvn -q test-compile exec:java`: starts the server stand-in on 127.0.0.1, points the app at it and
 * runs {@link AppRun} under Robolectric. -Dsignin.id=... (and signin.name, signin.email, ...) name the
 * sign-in stand-ins' account; -Dstart.clicks=btFB,... the views AppRun taps.
 */
public final class Start {
	public static void main(String[] args) throws Exception {
		// same switch surefire passes in its argLine; must be set before Robolectric starts
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			// A value given on the command line is kept.
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		// sets the URL settings (unless given) before Constants is loaded
		System.out.println("Server stand-in on " + TestSupport.startServer());

		// AppRun runs through JUnitCore, so it gets only the properties set above, not surefire's.
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.out.println(result.wasSuccessful()
				? "App run OK in " + result.getRunTime() + " ms"
				: "App run FAILED: " + result.getFailureCount() + " failure(s)");
		// The server is stopped before exit, which would otherwise end the process with it still
		// running.
		AppServer.stop();
		// Robolectric leaves a non-daemon main thread behind: without exit() exec:java would wait forever.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
