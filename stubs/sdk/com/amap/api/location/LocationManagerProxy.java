// Stand-in for AMap location 1.x LocationManagerProxy: each request posts one fix, read from a setting, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The fix comes from the system properties bendi.lat and bendi.lon (default Beijing,
 * 39.9042 / 116.4074), read when the fix is delivered. A value that is not a number gives 0, which
 * the app treats as a failed location. removeUpdates and destroy drop fixes not yet delivered.
 */
public class LocationManagerProxy {
	public static final String LAT_PROPERTY = "bendi.lat";
	public static final String LON_PROPERTY = "bendi.lon";
	public static final String DEFAULT_LAT = "39.9042";
	public static final String DEFAULT_LON = "116.4074";

	private static LocationManagerProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();
	private boolean gpsEnable;

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * Posts one fix to the listener. minTime and minDistance are accepted as the SDK takes them;
	 * a new request for the same listener replaces its pending one.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				synchronized (pending) {
					if (pending.get(listener) != this) {
						return;
					}
					pending.remove(listener);
				}
				listener.onLocationChanged(currentFix(provider));
			}
		};
		synchronized (pending) {
			pending.put(listener, fix);
		}
		handler.post(fix);
	}

	/** Kept for the caller; the fix never comes from a device. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix;
		synchronized (pending) {
			fix = pending.remove(listener);
		}
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void destroy() {
		synchronized (pending) {
			for (Runnable fix : pending.values()) {
				handler.removeCallbacks(fix);
			}
			pending.clear();
		}
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private AMapLocation currentFix(String provider) {
		AMapLocation location = new AMapLocation(provider == null ? "lbs" : provider);
		location.setLatitude(readDegrees(LAT_PROPERTY, DEFAULT_LAT));
		location.setLongitude(readDegrees(LON_PROPERTY, DEFAULT_LON));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static double readDegrees(String key, String def) {
		try {
			return Double.parseDouble(System.getProperty(key, def).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
