/*
 * Each level hands on to the matching android.util.Log call, and String.valueOf turns a null
 * message into the text "null" before it is logged.
 */
package com.telbero.android.lib.controller.logging;

import android.util.Log;

/**
 * The library's log facade; every call hands on to android.util.Log.
 */
public final class Logger {

	private static final String DEFAULT_TAG = "SGLib";

	private Logger() {
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs an error under the fixed default tag, for callers that have no tag of their own.
	 */
	public static void error(String msg) {
		error(DEFAULT_TAG, msg);
	}
}
