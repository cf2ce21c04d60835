/*
 * Logs exceptions at error level under one tag; a null message prints as "null".
 */
package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	private static final String TAG = "Dictionary";

	public static void log(Context context, Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
