/*
 * Debug logging helpers: one prints "tag: msg" to standard output, the other sends msg to the
 * Android log at debug level under the tag "wk".
 */
package com.example.wk.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

	public static void system(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}

	public static void log(String msg) {
		Log.d("wk", msg);
	}
}
