/*
 * Thin pass-through to Log.d that returns its result.
 */
package com.misarel.av.util;

import android.util.Log;

public class LogS {
	public static final boolean DEBUG = true;

	public static int d(String tag, String msg) {
		return Log.d(tag, msg);
	}
}
