package com.garretix.INDModules.cluster;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of items on the map. Its center stays at the first item's screen point and position;
 * the marker is set once the overlay has drawn it. Items may be added from the clustering thread.
 */
public class Cluster {
	private Point mPoint;
	private LatLng mLatLng;
	private List<ClusterItem> mClusterItems;
	private Marker mMarker;

	public Cluster(Point point, LatLng latLng) {
		mPoint = point;
		mLatLng = latLng;
		mClusterItems = new ArrayList<ClusterItem>();
	}

	public synchronized void addClusterItem(ClusterItem clusterItem) {
		mClusterItems.add(clusterItem);
	}

	public synchronized int getClusterCount() {
		return mClusterItems.size();
	}

	public Point getCenterPoint() {
		return mPoint;
	}

	public LatLng getCenterLatLng() {
		return mLatLng;
	}

	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	public Marker getMarker() {
		return mMarker;
	}

	/** A copy, so the caller may read it while items are still added. */
	public synchronized List<ClusterItem> getClusterItems() {
		return new ArrayList<ClusterItem>(mClusterItems);
	}
}
