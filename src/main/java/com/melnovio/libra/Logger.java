/*
 * Writes debug log lines only when IConstant.IS_DEBUG is true.
 */
package com.melnovio.libra;

public final class Logger {

	private static final String TAG = Logger.class.getName();

	public static final void log(Object log) {
		if (IConstant.IS_DEBUG) {
			android.util.Log.d(TAG, "log: " + log);
		}
	}

}
