/*
 * Every level writes to logcat and also appends one "L: message" line to a shared buffer, which
 * getLog returns whole. log and logException are aliases for info and error.
 */
package com.rentanex.drivedroid;

import android.util.Log;

/**
 * The app's log: each line goes to logcat under "drivedroid" and is kept in memory, so that a
 * support report can include it.
 */
public final class DLog {
	private static final String TAG = "drivedroid";
	private static final StringBuilder log = new StringBuilder();

	private DLog() {
	}

	/**
	 * Synchronized with getLog on the class lock, so a read never sees half a line.
	 */
	private static synchronized void append(String level, String message) {
		log.append(level).append(": ").append(message).append('\n');
	}

	public static void log(String message) {
		info(message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
		append("D", message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
		append("I", message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
		append("W", message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
		append("E", message);
	}

	public static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
		// The stack trace follows the message in the buffer and spans several lines.
		append("E", message + ": " + Log.getStackTraceString(e));
	}

	public static void logException(String message, Throwable e) {
		error(message, e);
	}

	public static synchronized String getLog() {
		return log.toString();
	}
}
