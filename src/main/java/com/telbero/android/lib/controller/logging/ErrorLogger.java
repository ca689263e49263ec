package com.telbero.android.lib.controller.logging;

/**
 * Logs errors with an optional detail appended to the message.
 */
public final class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(String tag, String msg) {
		Logger.error(tag, msg);
	}

	public static void log(String tag, String msg, String detail) {
		// The detail is appended with no separator, so it must bring its own spacing; a null
		// detail prints as "null".
		Logger.error(tag, msg + detail);
	}

	public static void logError(String tag, String msg) {
		log(tag, msg);
	}

	public static void logError(String tag, String msg, String detail) {
		log(tag, msg, detail);
	}
}
