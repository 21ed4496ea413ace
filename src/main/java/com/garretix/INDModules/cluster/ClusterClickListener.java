/*
 * Callback that receives a clicked cluster marker and the cluster's items.
 */
package com.garretix.INDModules.cluster;

import com.amap.api.maps2d.model.Marker;

import java.util.List;

public interface ClusterClickListener {
	public void onClick(Marker marker, List<ClusterItem> clusterItems);
}
