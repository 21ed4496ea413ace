/*
 * Shows the statuses the user has praised in a pull-to-refresh grid, fetched in pages of 15 for
 * the device's location. A refresh clears the list and the page cursor, then starts
 * AmapLocationTool. Each AMap location callback stores the coordinates and requests a page from
 * startid, which the refresh has just emptied. Pulling up requests the next page with the last
 * known coordinates. Every reply reaches handler, which hides the loading view, ends the pull
 * animation, appends the page to statusList, rebinds the adapter and moves startid to the last
 * item's id.
 */
package com.garretix.activity.me;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GridViewAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCommendActivity extends BaseActivity implements AMapLocationListener{

	private static final int MYCOMM_SUCCUSS = 69905;
	private TextView title;
	private ImageButton back;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView gridView;
	private GridViewAdapter adapter;
	/**
	 * Id of the last loaded status, sent as the paging cursor. It is empty after a refresh and is
	 * moved by handler after each non-empty page.
	 */
	private String startid;
	
	/**
	 * All statuses loaded since the last refresh, and the same list the adapter is given; null
	 * until the first reply arrives.
	 */
	private List<Status> statusList;
	private StatusList mStatusList;
	
	private AmapLocationTool locationTool;
	private double longitude; // 定位所得经度
	private double latitude ; // 定位所得纬度
	private View mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_my_commend);
		
		locationTool = AmapLocationTool.getInstance(this);
		
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.me_zan_status));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		mLoadingView = (View) findViewById(R.id.me_setting_my_commend_loading);
		back.setOnClickListener(this);
		initView();
	}
	
	private void initView() {
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.me_setting_my_commend_gv);
		gridView = mPullToRefreshGridView.getRefreshableView();
		
		// Must follow the findViewById above, since refresh sets the mode on
		// mPullToRefreshGridView.
		refresh();
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> listView) {
				refresh();		
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> listView) {
				loadmore();
			}
		});
		
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				// A tap before the first page arrives finds no list and is ignored.
				if(statusList == null){
					return;
				}
				Intent i = new Intent("com.garretix.me.status_detail");
				// The tapped position is used directly as the index into statusList, which matches
				// the adapter's data.
				i.putExtra("status", (Serializable)statusList.get(postion));
				context.startActivity(i);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		if(!CommonTool.isFastDoubleClick(800L)){
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			}
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(null != context){
				// Every reply, success or error, first hides the loading view and ends the pull
				// animation.
				mLoadingView.setVisibility(View.GONE);
				mPullToRefreshGridView.onRefreshComplete();
				switch(msg.what){
				case MYCOMM_SUCCUSS:
					mStatusList = (StatusList)msg.obj;
					if(mStatusList!=null){
						if(statusList == null){
							statusList = new ArrayList<Status>();
						}				
						// Pages are appended, not replaced; refresh is the only place the list is
						// emptied. For example, after a refresh and two pages of 15, statusList
						// holds 30 items.
						statusList.addAll(mStatusList.getStatusList());
						
						// adapter is null after refresh, so the first page creates and attaches a
						// new adapter; later pages hand over the same list and notify.
						if(adapter==null){
							adapter = new GridViewAdapter(context);
							adapter.setData(statusList);
							gridView.setAdapter(adapter);
						}
						else{
							adapter.setData(statusList);
							adapter.notifyDataSetChanged();
						}
						
						// An empty page leaves startid unchanged, so the next pull-up asks with
						// the same cursor again.
						if(!statusList.isEmpty()){
							startid = statusList.get(statusList.size()-1).getId();
						}
					}
					break;		
				default:
					processError(msg.what, (String) msg.obj);
					break;
				}		
			}
		}
	};
	
	private void refresh(){
		startid = "";
		adapter = null;
		if(statusList != null){
			statusList.clear();
		}	
		
		statusList = null;
		
		// Re-enables both pull directions after a refresh.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// No request is sent here; the page fetch happens in onLocationChanged(AMapLocation) once
		// a fix arrives.
		locationTool.startMultiLocate(this, true);
		
	}
	
	private void loadmore(){
		// Uses the coordinates from the last fix and the current cursor; before any fix, both
		// coordinates are 0.0.
		ProtocolManager.getUserPraises(handler, MYCOMM_SUCCUSS, latitude, longitude, startid, 15);	
	}
	
	/**
	 * The android.location callbacks are empty; only the AMap callback below drives loading.
	 */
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
	public void onLocationChanged(AMapLocation arg0) {
		// Each fix overwrites the stored coordinates and requests a page at the current cursor, so
		// every callback in the multi-locate session sends another request.
		latitude = arg0.getLatitude();
		longitude = arg0.getLongitude();
		ProtocolManager.getUserPraises(handler, MYCOMM_SUCCUSS, latitude, longitude, startid, 15);		
	}
	
	@Override
	public void finish() {
		super.finish();
	}

}
