/*
 * Shares one AMap location connection among several listeners and keeps a cached last fix.
 * startMultiLocate registers a listener and either hands it the cached fix at once or starts a
 * one-shot request. Each fix then passes through getAMapLocation, which falls back to the stored
 * coordinates on a 0,0 result, saves real ones, reports moves over 1000 m through ProtocolManager,
 * and schedules the next request with handler message 17. onPause cancels that schedule and tears
 * the connection down.
 */
package com.garretix.tools;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.garretix.protocol.ProtocolManager;

import java.util.HashMap;
import java.util.Map;

public class AmapLocationTool implements AMapLocationListener {
	private static LocationManagerProxy mLocationManagerProxy;
	/**
	 * Minimum movement in meters passed to requestLocationData.
	 */
	private float minDistance = 150; // 距离超过150米，回调
	private static AmapLocationTool instance;
	public static final int DISTANCE_SECCESS = 0x11111;
	private Context context;
	/**
	 * Static and keyed by listener class name, so a second listener of the same class replaces the
	 * first.
	 */
	private static Map<String, AMapLocationListener> listeners;
	/**
	 * Records, per class name, whether that listener has been given a fix yet; sendLocation gives
	 * each listener one fix only.
	 */
	private static Map<String, Boolean> hasSentLocation;
	public static AMapLocation location;
	/**
	 * getAMapLocation switches this to 10000 after a 0,0 fix; it is public and static, so the
	 * value is shared.
	 */
	public static long AMAP_UPDATE_TIME = 600000; // 10min更新一次地理位置
	private boolean gpsEnable = true;

	private AmapLocationTool(Activity act) {
		this.context = act.getApplicationContext();
		if (listeners == null) {
			listeners = new HashMap<String, AMapLocationListener>();
		}
		if (hasSentLocation == null) {
			hasSentLocation = new HashMap<String, Boolean>();
		}
	}

	/**
	 * Keeps only the application context, so the Activity from the first call is not held; later
	 * calls ignore their argument.
	 */
	public static AmapLocationTool getInstance(Activity act) {
		if (instance == null) {
			instance = new AmapLocationTool(act);
		}
		return instance;
	}

	/*
	 * 保证与高德地图只有一个连接
	 */
	public void startMultiLocate(AMapLocationListener listener, boolean gpsEnable) {
		// The GPS flag from the latest call applies to every later request.
		this.gpsEnable = gpsEnable;
		listeners.put(listener.getClass().getName(), listener);
		hasSentLocation.put(listener.getClass().getName(), false);
		if (location != null) {
			listener.onLocationChanged(location);
			hasSentLocation.put(listener.getClass().getName(), true);
			// Schedules only when no refresh is pending, so repeated registrations with a cached
			// fix do not stack timers.
			if (!handler.hasMessages(17)) {
				handler.sendEmptyMessageDelayed(17, AMAP_UPDATE_TIME);
			}
		} else {
			requestLoaction();
		}
	}

	private void requestLoaction() {
		// 创建高德定位库管理类
		if (mLocationManagerProxy == null)
			mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// 若要一次性定位minTime参数指定为-1
		mLocationManagerProxy.requestLocationData("lbs", -1, minDistance, this);
		mLocationManagerProxy.setGpsEnable(gpsEnable);
	}

	public void onPause() {
		handler.removeMessages(17);
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			// Nulling the proxy makes the next requestLoaction create a fresh one.
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	public static float getDistance(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		LatLng l1 = new LatLng(startLatitude, startLongitude);
		LatLng l2 = new LatLng(endLatitude, endLongitude);
		float d = AMapUtils.calculateLineDistance(l1, l2);
		return d;
	}
	
	public static String getKMDistance(double startLatitude,
			double startLongitude, double endLatitude, double endLongitude) {
		// Meters are converted to kilometres before formatting; for example, 2500 m becomes 2.5f.
		return CommonTool.toDistanceOne(getDistance(startLatitude,startLongitude,endLatitude,endLongitude)/1000f);
	}

	public static float getDistance(LatLng ll1, LatLng ll2) {
		float d = AMapUtils.calculateLineDistance(ll1, ll2);
		return d;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// The cached fix is replaced even after a 0,0 result, because getAMapLocation substitutes
		// the stored coordinates first.
		location = getAMapLocation(aMapLocation);
		sendLocation(location);
	}

	private void sendLocation(AMapLocation aMapLocation) {
		for (String cName : listeners.keySet()) {
			// Listeners already served are skipped, so for them later fixes only update the cached
			// location.
			if (!hasSentLocation.get(cName)) {
				listeners.get(cName).onLocationChanged(aMapLocation);
				hasSentLocation.put(cName, true);
			}
		}
	}

	// 定时重新请求定位
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 17 is the only code acted on; any other message falls to the default branch and is
			// ignored.
			case 17:
				requestLoaction();
				break;

			default:
				break;
			}
		}

	};

	private AMapLocation getAMapLocation(AMapLocation aMapLocation) {
		// An exact 0,0 is treated as no fix.
		if ((aMapLocation.getLatitude() == 0)
				&& (aMapLocation.getLongitude() == 0)) {
			// 没从高德地图监听到地理位置,先去本地获取sp中存储的地理位置
			aMapLocation.setLatitude(getLatitudeFromSp());
			aMapLocation.setLongitude(getLongitudeFromSp());
			AMAP_UPDATE_TIME = 10000; // 10s更新一次地理位置
		} else {
			// Example: a new fix 1200 m from the stored point gives 1200 > 1000, so the profile
			// call goes out with the text "lat,lng"; at 800 m the fix is only saved.
			if (getDistance(aMapLocation.getLatitude(),
					aMapLocation.getLongitude(), getLatitudeFromSp(),
					getLongitudeFromSp()) > 1000f) {
				ProtocolManager.getUserProfile(handler, DISTANCE_SECCESS,
						"location", aMapLocation.getLatitude() + ","
								+ aMapLocation.getLongitude());
			}

			saveLaLo(aMapLocation.getLatitude(), aMapLocation.getLongitude());
			AMAP_UPDATE_TIME = 600000; // 10min更新一次地理位置
		}
		// 延时更新地理位置。
		handler.sendEmptyMessageDelayed(17, AMAP_UPDATE_TIME);
		return aMapLocation;
	}

	private void saveLaLo(double latitude, double longitude) {
		// 保存最新经纬度到sp
		SysConfigTool.saveLatitude(latitude);
		SysConfigTool.saveLongitude(longitude);
	}

	private double getLatitudeFromSp() {
		return SysConfigTool.getLatitude();
	}

	private double getLongitudeFromSp() {
		return SysConfigTool.getLongitude();
	}

}
