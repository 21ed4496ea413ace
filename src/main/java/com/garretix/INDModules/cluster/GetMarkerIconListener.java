/*
 * Receives marker views; both callbacks set or update the icon.
 */
package com.garretix.INDModules.cluster;

import android.view.View;

public interface GetMarkerIconListener {
	void onLoadStarted(View view);
	void onLoadComplete(View view);
}
