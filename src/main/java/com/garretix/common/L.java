/*
 * Forwards info and error messages to Android Log only while the shared isDebug flag is true; a
 * null msg is logged as the text "null".
 */
package com.garretix.common;

import android.util.Log;

/**
 * 日志工具, isDebug 为 false 时不输出
 * @ClassName: L
 */
public class L {

	public static boolean isDebug = true;

	private L() {
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}
}
