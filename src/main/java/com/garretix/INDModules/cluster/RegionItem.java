package com.garretix.INDModules.cluster;

import com.amap.api.maps2d.model.LatLng;
import com.garretix.entity.Status;

/**
 * A status placed on the map: its position, a title, and the status itself for the marker
 * picture and the detail screen.
 */
public class RegionItem implements ClusterItem {
	private LatLng mLatLng;
	private String mTitle;
	private Status status;

	public RegionItem(LatLng latLng, String title) {
		mLatLng = latLng;
		mTitle = title;
	}

	@Override
	public LatLng getPosition() {
		return mLatLng;
	}

	public String getTitle() {
		return mTitle;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
