package com.brameria.apps.brameria.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/crash-<millis>.txt, then hands the exception on
 * to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefault;

    public CrashHandler(Context context) {
        // This is the application context, so a handler kept as the process default holds on to no
        // screen.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs a new CrashHandler: hand on to the first one's previous handler, not a chain.
        mDefault = current instanceof CrashHandler ? ((CrashHandler) current).mDefault : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure to write the file must not stop the hand-on below, so any exception here is
        // only printed.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".txt")))) {
            out.println(thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDefault != null) {
            mDefault.uncaughtException(thread, ex);
        }
    }
}
