package com.eltatec.meishi.util;

import android.util.Log;

/**
 * 日志输出.
 */
public final class Logger {
	private static final String TAG = "RIT_MS";

	private Logger() {
	}

	public static void error(final String message, final Throwable e) {
		Log.e(TAG, String.valueOf(message), e);
	}

	public static void warn(final String message, final Throwable e) {
		Log.w(TAG, String.valueOf(message), e);
	}

	public static void log(final String message, final Throwable e) {
		Log.i(TAG, String.valueOf(message), e);
	}
}
