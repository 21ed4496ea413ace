/*
 * Reads screen metrics, locale, identifiers, root hints, location and service state, and manifest
 * meta-data. Methods that take a Context use it when it is non-null and otherwise use the
 * application instance.
 */
package com.garretix.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.garretix.common.BendiApp;
import com.garretix.common.L;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息工具. The context is read from BendiApp.getInstance() on each call, so it may be used
 * from field initialisers and before SysConfigTool.init.
 */
public class DeviceTool {

	private static final String TAG = "DeviceTool";
	private static final String SP_NAME = "bendi_device";
	private static final String KEY_UDID = "udid";

	public static Context getContext() {
		return BendiApp.getInstance();
	}

	/** 屏幕宽度 (px) */
	public static int getWindowWidth() {
		// Pixels of the current display metrics, which swap with orientation.
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度 (px) */
	public static int getWindowHeigh() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The 0.5 rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 + 0.5 = 23.
	 */
	public static int Dp2Px(Context context, float dp) {
		Context ctx = context != null ? context : getContext();
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/** 系统语言, e.g. "zh" or "en" */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * ANDROID_ID, or a random id made once and kept when the system gives none.
	 */
	public static String getDeviceId() {
		Context ctx = getContext();
		String id = null;
		// Reading ANDROID_ID can throw on some devices; that is logged and treated as no id.
		try {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			L.e(TAG, "ANDROID_ID: " + e);
		}
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		id = sp.getString(KEY_UDID, null);
		if (TextUtils.isEmpty(id)) {
			// A dashless UUID is 32 hex characters; commit writes it synchronously, so the next
			// call reads the same id back.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_UDID, id).commit();
		}
		return id;
	}

	/** Wi-Fi MAC address, "" when unknown */
	@SuppressWarnings("deprecation")
	public static String getMac() {
		// Any failure, a missing service or no MAC yields "".
		try {
			WifiManager wm = (WifiManager) getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo info = wm.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			}
		} catch (Exception e) {
			L.e(TAG, "getMac: " + e);
		}
		return "";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** 1 when an su binary is found (rooted), else 0 */
	public static int getJailbreak() {
		// Checks only this fixed list of su locations and returns 1 at the first one that exists.
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su", "/data/local/bin/su" };
		for (String p : paths) {
			if (new File(p).exists()) {
				return 1;
			}
		}
		return 0;
	}

	/** SD卡是否可用 */
	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** GPS or network location switched on */
	public static boolean isGPSOPen(Context context) {
		Context ctx = context != null ? context : getContext();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return false;
		}
		try {
			// Either provider being on counts; some devices throw here, which is reported as off.
			return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether a service of this process with the given class name is running.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceWork(Context context, String serviceName) {
		Context ctx = context != null ? context : getContext();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || serviceName == null) {
			return false;
		}
		// Only the first 100 running services are looked at, and the comparison uses the full
		// class name.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service != null && serviceName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Application meta-data value for key (e.g. UMENG_CHANNEL), or null when absent.
	 */
	public static String getChannelCode(Context context, String key) {
		Context ctx = context != null ? context : getContext();
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					// Non-string meta-data, such as a number, comes back as its toString form.
					return value.toString();
				}
			}
		} catch (Exception e) {
			L.e(TAG, "getChannelCode: " + e);
		}
		return null;
	}
}
