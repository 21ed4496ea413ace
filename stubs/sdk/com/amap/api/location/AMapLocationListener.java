// Stand-in for AMap location 1.x AMapLocationListener: a LocationListener with the AMap callback.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
