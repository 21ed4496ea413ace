/*
 * Reads and writes boolean flags in a private preferences file named bendi_sp, fetched from the
 * application context on each call.
 */
package com.garretix.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.garretix.common.BendiApp;

/**
 * 简单标志位存储 (SharedPreferences). The context is taken from BendiApp on each call.
 */
public class SPTool {

	private static final String SP_NAME = "bendi_sp";

	private static SharedPreferences getSp() {
		return BendiApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBool(String key, boolean defValue) {
		return getSp().getBoolean(key, defValue);
	}

	public static void putBool(String key, boolean value) {
		// commit writes synchronously, so the flag is on disk when putBool returns.
		getSp().edit().putBoolean(key, value).commit();
	}
}
