/*
 * Shows statuses as clustered picture markers on an AMap 2D map. The list either arrives in the
 * "statuslist" extra, and then taps are ignored, or is fetched for the "user" extra through
 * ProtocolManager, and then tapping a cluster zooms in and tapping a single status opens its
 * detail. addMarkers needs both the list and the ClusterOverlay built in onMapLoaded, so both the
 * map-loaded callback and the timeline reply call it, and whichever comes later places the
 * markers. As the overlay's renderer, getView builds each cluster's icon with createView and swaps
 * it once the image loader delivers the picture.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.garretix.INDModules.cluster.Cluster;
import com.garretix.INDModules.cluster.ClusterClickListener;
import com.garretix.INDModules.cluster.ClusterItem;
import com.garretix.INDModules.cluster.ClusterOverlay;
import com.garretix.INDModules.cluster.ClusterRender;
import com.garretix.INDModules.cluster.GetMarkerIconListener;
import com.garretix.INDModules.cluster.RegionItem;
import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BendiMapSceneActivity extends BaseActivity implements AMap.OnMapLoadedListener, ClusterClickListener, ClusterRender {
	private MapView mapView;
	private AMap aMap;
	private ClusterOverlay clusterOverlay;
	private StatusList statusList;
	/**
	 * Radius in dp; DeviceTool.Dp2Px converts it to pixels when the overlay is built.
	 */
	private int clusterRadius = 56;
	private double latitude;
	private double longitude;
	private User user;
	private Thread th;
	/**
	 * True only when the statuses were fetched for a user; markers from a passed-in list ignore
	 * taps.
	 */
	private boolean clickable = false;
	private static final int STATUS_TIMELINE = 0x00011111;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bendi_map_scene_activity);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		initMap();
		// This thread is never started. It is only handed to the handler, so addMarkers runs on
		// the main thread.
		th = new Thread(markersRunnable);
	}

	private void init() {
		statusList = (StatusList) getIntent().getSerializableExtra("statuslist");
		if(statusList == null){
			user = (User)getIntent().getSerializableExtra("user");
			refreshTimeLine();
			clickable = true;
		}else{
			clickable = false;
		}
	}

	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			// Zooms two levels in from the map's starting zoom; once markers are placed,
			// addMarkers moves the camera to fit their bounds instead.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + 2));
		}
	}

	@Override
	public void onMapLoaded() {
		// The overlay exists only after the map has loaded, so any addMarkers call before this
		// point does nothing.
		clusterOverlay = new ClusterOverlay(aMap, DeviceTool.Dp2Px(context, clusterRadius), context);
		clusterOverlay.setClusterRenderer(this);
		clusterOverlay.setOnClusterClickListener(this);
		addMarkers();
	}
	
	Runnable markersRunnable = new Runnable() {

		@Override
		public void run() {
			addMarkers();
		}
	};
	
	private void addMarkers(){
		if(statusList != null && clusterOverlay != null){
			List<Status> list = statusList.getStatusList();
			LatLngBounds.Builder builder = LatLngBounds.builder();
			LatLng ll = null;
			for (Status s : list) {
				double la = s.getLatitude();
				double lo = s.getLongitude();
				// A status with either coordinate exactly 0 is left off the map and out of the
				// camera bounds.
				if (la == 0 || lo == 0)
					continue;
				ll = new LatLng(la, lo);
				RegionItem regionItem = new RegionItem(ll, "");
				regionItem.setStatus(s);
				clusterOverlay.addClusterItem(regionItem);
				builder.include(ll);
			}
			// ll stays null when the list is empty or every status was skipped, so the camera
			// stays where it was.
			if(ll != null){
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
				aMap.moveCamera(cu);
			}
		}
	}

	@Override
	public void getView(final Cluster cluster, final GetMarkerIconListener iconListener) {
    	final RelativeLayout v = (RelativeLayout) createView(cluster, null);
    	ImageView iv= (ImageView) v.getChildAt(0);
    	// The marker image is the picture of the first status in the cluster, whatever the
    	// cluster's size.
    	Status status = ((RegionItem)cluster.getClusterItems().get(0)).getStatus();
		ImageLoaderTool.display(iv, status.getPicture(), R.drawable.morentu, "_tiny", new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Both callbacks forward only when the URI matches the view's tag, and each time
				// they hand the listener a freshly built view from createView.
				if(TextUtils.equals(imageUri, (String)view.getTag())){
					iconListener.onLoadStarted(createView(cluster,null));
				}
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(iconListener != null && view != null && TextUtils.equals(imageUri, (String)view.getTag())){
					iconListener.onLoadComplete(createView(cluster, loadedImage));
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	private View createView(Cluster cluster, Bitmap b){
		if(context != null){
			RelativeLayout rlView = (RelativeLayout) View.inflate(context, R.layout.bendi_amap_marker, null);
			ImageView iv = (ImageView) rlView.findViewById(R.id.amap_maker_iv);
			TextView tv = (TextView) rlView.findViewById(R.id.amap_maker_count);
			// Frame by count: one status uses frame 1 and hides the count label, two use frame 2,
			// and three or more use frame 3; the last two show the count.
			if(cluster.getClusterCount() == 1){
			    iv.setBackgroundResource(R.drawable.bendi_map_xiankuang1);
				tv.setVisibility(View.GONE);
			}else if(cluster.getClusterCount() == 2){
				iv.setBackgroundResource(R.drawable.bendi_map_xiankuang2);
				tv.setText(""+cluster.getClusterCount());
			}else{
				iv.setBackgroundResource(R.drawable.bendi_map_xiankuang3);
				tv.setText(""+cluster.getClusterCount());
			}
			if(b != null){
				iv.setImageBitmap(b);
			}
			return rlView;
		}
		// Once onDestroy has cleared context there is nothing to inflate with, so null is
		// returned.
		return null;
	}

	@Override
	public void onClick(Marker marker, List<ClusterItem> clusterItems) {
		if(clickable){
			float zoom = aMap.getCameraPosition().zoom;
			if(clusterItems.size()>1){
				float changeLevel = getChangeLevel(zoom);
				// Example: at zoom 10 getChangeLevel gives 3, so the camera goes to 13 unless 10
				// exceeds the max level minus 3. With a max of 19, zoom 18 and step 2 gives 18 >
				// 17, so the camera jumps straight to 19 instead of past it.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom > aMap.getMaxZoomLevel() - changeLevel ? aMap.getMaxZoomLevel():zoom + changeLevel));
	        }else{
	        	Status status = ((RegionItem)clusterItems.get(0)).getStatus();
	    		if(status != null){
	    			// Opens the status detail through an implicit intent action, carrying the
	    			// Status as the "status" extra.
	    			Intent intent = new Intent("com.garretix.me.status_detail");
	    			intent.putExtra("status", status);
	    			context.startActivity(intent);
	    		}
	        } 
		}
	}
	
	private float getChangeLevel(float zoom) {
		// Zoom above 12 steps by 2, above 8 up to 12 by 3, and 8 or below by 4, so clusters seen
		// from far out open faster.
		return zoom > 12 ? 2 : zoom > 8 ? 3 : 4;
	}
	
	private void refreshTimeLine(){
		// The reply comes back to handler under STATUS_TIMELINE, with the StatusList as msg.obj.
		ProtocolManager.getStatusTimeLine(handler, STATUS_TIMELINE, user.getUid(), latitude, longitude, 1, "", 1, 100000);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(context == null) return;
			switch (msg.what) {
			case STATUS_TIMELINE:
				statusList = (StatusList)msg.obj;
				if(statusList != null){
					// If the map has not loaded yet, addMarkers returns without effect, and
					// onMapLoaded places this list later.
					post(th);
				}
				break;
			default:
				processError(msg.what,(String)msg.obj);
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending addMarkers run so it cannot reach the map after mapView.onDestroy.
		handler.removeCallbacks(th);
		mapView.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
}
