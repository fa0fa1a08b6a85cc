/*
 * Sets up a process-wide crash handler. init captures the app's files folder and the current
 * default handler, then installs its own handler. That handler writes each trace to a new file and
 * passes the crash on. Calling init twice chains the handler to itself, so a crash is written
 * twice; call it once.
 */
package com.lanberix.funcell.sdk.crash.api;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash-<millis>.txt in the app's files folder,
 * then hands the exception on to the handler that was there before.
 */
public class ThirdCrash {
	private static final String TAG = "ThirdCrash";

	private static ThirdCrash mInstance = null;

	public static synchronized ThirdCrash Instance() {
		if (mInstance == null) {
			mInstance = new ThirdCrash();
		}
		return mInstance;
	}

	public void init(Context context) {
		// Read once here, so the handler needs no context when a crash comes.
		final File dir = context.getFilesDir();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The millisecond stamp keeps crash files apart, but two crashes in the same
				// millisecond share a name.
				File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
				try {
					PrintWriter writer = new PrintWriter(file, "UTF-8");
					try {
						ex.printStackTrace(writer);
					} finally {
						writer.close();
					}
					Log.i(TAG, "crash written to " + file);
				} catch (IOException e) {
					// A failed write is only logged; the crash still goes on to the previous
					// handler.
					Log.e(TAG, "cannot write " + file + ": " + e);
				}
				// a plain JVM may have no default handler
				if (previous != null) {
					// Passing the crash on lets the previous handler end the process as it
					// normally would.
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
