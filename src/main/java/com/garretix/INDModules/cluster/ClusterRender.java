/*
 * Supplies a marker view for a cluster through the given listener.
 */
package com.garretix.INDModules.cluster;

public interface ClusterRender {
	void getView(Cluster cluster, GetMarkerIconListener getMarkerIconListener);
}
