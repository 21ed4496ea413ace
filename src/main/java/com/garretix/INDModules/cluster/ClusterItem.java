/*
 * A point to be clustered, located by its map position.
 */
package com.garretix.INDModules.cluster;

public interface ClusterItem {

	public com.amap.api.maps2d.model.LatLng getPosition(); // 获取Marker的位置

}
