/*
 * Groups map points into clusters by their distance on screen and shows one AMap marker per
 * cluster. The constructor registers the overlay as the map's camera-change and marker-click
 * listener. When a camera move ends at a new zoom, a snapshot of all points is regrouped on a
 * two-thread pool, and the result is posted to the handler, which adds any points that arrived in
 * the meantime, clears the map and draws every cluster again. addClusterItem instead places one
 * point into the current clusters at once. Icons come only from the ClusterRender, so without one
 * no markers are drawn.
 */
package com.garretix.INDModules.cluster;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClusterOverlay implements AMap.OnCameraChangeListener,AMap.OnMarkerClickListener{
	private AMap mAMap;
	private Context mContext;
	private List<Cluster> mClusters;
	/**
	 * Pixel radius: a point joins a cluster when its screen position lies strictly closer than
	 * this to the cluster's center point.
	 */
	private int mClusterSize;
	private List<ClusterItem> mPoints;
	private ClusterRender mClusterRender;
	private Projection mProjection;
	private ClusterClickListener mClusterClickListener;
	/**
	 * Zoom level of the last rebuild; it starts at 0, so the first finished camera move at any
	 * nonzero zoom triggers clustering.
	 */
	private float level = 0;
	/**
	 * Generation counter raised by each assignClusters; the handler applies a result only if it
	 * carries the current value, so results from older rebuilds are dropped.
	 */
	private int mRebuild;

	private ExecutorService	executor;

	public ClusterOverlay(AMap amap, List<ClusterItem> points, int clusterSize, Context mContext) {
		if (points != null) {
			mPoints = points;
		} else {
			mPoints = new ArrayList<ClusterItem>();
		}
		this.mContext = mContext;
		mClusters = new ArrayList<Cluster>();
		mAMap = amap;
		mAMap.setOnCameraChangeListener(this);
		mAMap.setOnMarkerClickListener(this);
		mProjection = mAMap.getProjection();
		mClusterSize = clusterSize;
		executor = Executors.newFixedThreadPool(2);
	}
	public ClusterOverlay(AMap amap, int clusterSize, Context context) {
		this(amap, null ,clusterSize,context);
	}
	
	public void setOnClusterClickListener(ClusterClickListener clusterClickListener){
		mClusterClickListener = clusterClickListener;
	}
	

	public void addClusterItem(ClusterItem clusterItem) {
		mPoints.add(clusterItem);
		assignSingleCluster(clusterItem);
	}

	public void setClusterRenderer(ClusterRender clusterRender) {
		mClusterRender = clusterRender;
	}

	/**
	 * A Handler built with no Looper argument is bound to the thread that constructs the overlay,
	 * so the handler's work and all marker changes run on that thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the rebuild generation, so results from superseded rebuilds are ignored.
			if (msg.arg1 != mRebuild) {
				return;
			}
			mClusters = (List<Cluster>) msg.obj;
			// arg2 is the snapshot size; points added during the rebuild are placed here. For
			// example, with a 10-point snapshot and 2 later additions, i runs over 10 and 11.
			for (int i = msg.arg2; i < mPoints.size(); i++) {
				ClusterItem clusterItem = mPoints.get(i);
				LatLng latLng = clusterItem.getPosition();
				Point point = mProjection.toScreenLocation(latLng);
				Cluster cluster = getCluster(point);
				if (cluster == null) {
					cluster = new Cluster(point, latLng);
					mClusters.add(cluster);
				}
				cluster.addClusterItem(clusterItem);
			}
			addClusterToMap();
		}
	};

	private void addClusterToMap() {
		// clear() removes every overlay from the map, so each cluster in the new list is drawn
		// again from scratch.
		mAMap.clear();
		for (Cluster cluster : mClusters) {
			addOrUpdateMarker(cluster);
		}
	}

	private void addSingleClusterToMap(Cluster cluster,BitmapDescriptor bd) {
		LatLng latlng = cluster.getCenterLatLng();
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.anchor(0.5f,0.5f).icon(bd).position(latlng);
		Marker marker = mAMap.addMarker(markerOptions);
		cluster.setMarker(marker);
	}

	/**
	 * A renderer may call back twice: the first view adds a marker, and the second finds that
	 * marker and only swaps its icon.
	 */
	private void addOrUpdateMarker(final Cluster cluster) {
		if (mClusterRender != null) {
			mClusterRender.getView(cluster, new GetMarkerIconListener() {
				@Override
				public void onLoadStarted(View view) {
					doAddOrUpdateMarker(cluster,view);
				}

				@Override
				public void onLoadComplete(View view) {
					doAddOrUpdateMarker(cluster,view);
				}
			});
		}
	}

	private void doAddOrUpdateMarker(Cluster cluster,View view) {
		BitmapDescriptor bd = viewToBitmapDescriptor(view);
		if (cluster.getMarker() == null) {
			addSingleClusterToMap(cluster, bd);
		} else {
			updateCluster(cluster, bd);
		}
	}

	private BitmapDescriptor viewToBitmapDescriptor(View view) {
		return BitmapDescriptorFactory.fromView(view);
	}


	/**
	 * A null descriptor leaves the existing icon in place.
	 */
	private void updateCluster(Cluster cluster, BitmapDescriptor bd) {
		Marker marker = cluster.getMarker();
		if(bd!=null){
			marker.setIcon(bd);
		}
	}

	private void assignClusters() {
		// The list is emptied at once, so clicks and additions before the result arrives see no
		// old clusters; the handler later replaces the list.
		mClusters.clear();
		final int rebuild = ++mRebuild;
		// The worker reads a copy, so mPoints can keep growing while it runs.
		final List<ClusterItem> points = new ArrayList<ClusterItem>(mPoints);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				List<Cluster> clusters = new ArrayList<Cluster>();
				for (ClusterItem clusterItem : points) {
					LatLng latLng = clusterItem.getPosition();
					Point point = mProjection.toScreenLocation(latLng);
					Cluster cluster = getCluster(point, clusters);
					if (cluster != null) {
						cluster.addClusterItem(clusterItem);
					} else {
						cluster = new Cluster(point,latLng);
						clusters.add(cluster);
						cluster.addClusterItem(clusterItem);
					}
				}
				// The message carries the generation in arg1, the snapshot size in arg2 and the
				// clusters in obj, and it is delivered to the handler's thread.
				handler.obtainMessage(0, rebuild, points.size(), clusters).sendToTarget();
			}
		});
	}

	private void assignSingleCluster(ClusterItem clusterItem){
		LatLng latLng = clusterItem.getPosition();
		Point point = mProjection.toScreenLocation(latLng);
		Cluster cluster = getCluster(point);
		if (cluster != null) {
			cluster.addClusterItem(clusterItem);
		} else {
			cluster = new Cluster(point,latLng);
			mClusters.add(cluster);
			cluster.addClusterItem(clusterItem);
		}
		addOrUpdateMarker(cluster);
	}

	private Cluster getCluster(Point point) {
		return getCluster(point, mClusters);
	}

	/**
	 * Returns the first cluster within range, not the nearest one. With size 100 and a point
	 * offset (60,80) from a center, the distance is exactly 100, so a new cluster is started.
	 */
	private Cluster getCluster(Point point, List<Cluster> clusters) {
		for (Cluster cluster : clusters) {
			Point centerPoint = cluster.getCenterPoint();
			double distance = getDistanceBetweenTwoPoints(point.x, point.y,
					centerPoint.x, centerPoint.y);
			if (distance < mClusterSize) {
				return cluster;
			}
		}
		return null;
	}

	private double getDistanceBetweenTwoPoints(double x1, double y1, double x2,
			double y2) {
		double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
		return distance;
	}



	@Override
	public void onCameraChange(CameraPosition arg0) {
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		float leveltemp =  mAMap.getCameraPosition().zoom;
		// Panning at the same zoom keeps the current clusters; only a zoom change regroups them.
		if( leveltemp != level){
			assignClusters();
			level =  leveltemp;
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker){
		if(mClusterClickListener != null){
			// Stops at the first cluster whose marker equals the clicked one.
			for (Cluster cluster : mClusters) {
				if(marker.equals(cluster.getMarker())){
					mClusterClickListener.onClick(marker,cluster.getClusterItems());
					break;
				}
			}
		}
		// Returning false does not mark the click as consumed, so the map's own click handling
		// still runs.
		return false;
	}

	

}
