/*
 * Loads and shows the statuses of one area in three pull-to-refresh grids: tab 0 ordered by time,
 * tab 1 by distance, and tab 2 by heat. Requests go through ProtocolManager with the shared
 * handler and a message code, and handleMessage sends each reply to its tab. There the first page
 * builds a new adapter, later pages are appended, and the last item's id is kept as the cursor for
 * the next page. refreshMap flags which tabs want a request; refreshNoLocation and screenRefresh
 * send for every flagged tab and then clear the flag. initView must run before initTime,
 * initDistance, initHots or screen, because they use refreshMap and the views it binds.
 */
package com.garretix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.adapter.AreaDetailGridViewAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ViewTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDetailController implements View.OnClickListener{
	private Activity context;
	private View timeView;
	private View distanceView;
	private View hotsView;
	
	private PullToRefreshGridView timeGridView;
	private PullToRefreshGridView distanceGridView;
	private PullToRefreshGridView hotsGridView;
	
	private View timeNetworkGoneLayout;
	private View timeLoading;
	private ImageView timeNetworkGoneIv;
	private TextView timeNetworkGoneTv;
	
	private View distanceNetworkGoneLayout;
	private View distanceLoading;
	private ImageView distanceNetworkGoneIv;
	private TextView distanceNetworkGoneTv;
	
	private View hotsNetworkGoneLayout;
	private View hotsLoading;
	private ImageView hotsNetworkGoneIv;
	private TextView hotsNetworkGoneTv;
	
	/**
	 * Shared by all five reply cases and overwritten by each reply, so it only ever holds the
	 * latest response of any tab.
	 */
	private StatusList mStatusList; //接口请求提交数据，返回操作结构对象
	private String areaID;
	/**
	 * Keys are the tab numbers as strings ("0", "1", "2"). A key is present once that tab has
	 * started a request with the network up; true means a request is wanted and not yet sent.
	 */
	private Map<String,Boolean> refreshMap;
	private List<Status> timeStautsList; //时间线
	/**
	 * Paging cursor: the id of the last status received. An empty string asks for the first page.
	 */
	private String timeStartId;//时间
	private String timeScreenStartId;//时间
	private List<Status> distanceStautsList; //距离线
	private String distanceStartId;//距离
	private String distanceScreenStartId;//距离
	private List<Status> hotsStautsList; //最热
	private String hotsStartId;
	
	//筛选参数
	private boolean isTime = false;
	private boolean isDistance = false;
	private int distance;
	private double latitude;
	private double longitude;
	private int time;
	
	//请求成功
	private final static int TIME_AREA_SUCCESS = 0x1111; //时间线
	private final static int DISTANCE_AREA_SUCCESS = 0x1112; //距离线
	private final static int HOTS_AREA_SUCCESS = 0x1113; //最热
	
	private final static int TIME_SCREEN_AREA_SUCCESS = 0x1115; //按时间-筛选
	private final static int DISTANCE_SCREEN_AREA_SUCCESS = 0x1116; //按距离-筛选
	
	//刷新
	private final static int REFRSH = 0x1114;
	
	private AreaDetailGridViewAdapter timeAdapter;
	private AreaDetailGridViewAdapter distanceAdapter;
	private AreaDetailGridViewAdapter hotsAdapter;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this controller, so
	 * replies and the grid updates below run on that thread.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message  msg) {
			switch (msg.what) {
			// Sent when the network is down during load-more or screen: it toasts and switches
			// every tab whose list is null to the network-gone layout.
			case REFRSH:
				CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
				showEmptyView(0);
				break;
			// Example: a reply of 18 statuses on a fresh refresh finds timeAdapter null (refresh
			// cleared it), so it builds and sets a new adapter; the next page finds it set and
			// appends. A null or empty reply leaves both adapter and cursor as they were.
			case TIME_AREA_SUCCESS: //时间线
				networkOK(0);
				timeGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if(mStatusList != null){
					timeStautsList = mStatusList.getStatusList();
					if(timeStautsList !=null && timeStautsList.size()>=1){
						if(timeAdapter == null){
							timeAdapter = new AreaDetailGridViewAdapter(context,17);
							timeAdapter.setData(timeStautsList);
							timeGridView.setAdapter(timeAdapter);
						}else{
							timeAdapter.addData(timeStautsList);
							timeAdapter.notifyDataSetChanged();
						}
						timeStartId = timeStautsList.get(timeStautsList.size()-1).getId();
					}
				}
				break;
			// Shares timeAdapter and timeStautsList with the plain time case; it only moves the
			// filtered cursor instead of timeStartId.
			case TIME_SCREEN_AREA_SUCCESS: //时间线-筛选方式
				networkOK(0);
				timeGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if(mStatusList != null){
					timeStautsList = mStatusList.getStatusList();
					if(timeStautsList !=null && timeStautsList.size()>=1){
						if(timeAdapter == null){
							timeAdapter = new AreaDetailGridViewAdapter(context,17);
							timeAdapter.setData(timeStautsList);
							timeGridView.setAdapter(timeAdapter);
						}else{
							timeAdapter.addData(timeStautsList);
							timeAdapter.notifyDataSetChanged();
						}
						timeScreenStartId = timeStautsList.get(timeStautsList.size()-1).getId();
					}
				}
				break;
			case DISTANCE_AREA_SUCCESS: //距离线
				networkOK(1);
				distanceGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if(mStatusList != null){
					distanceStautsList = mStatusList.getStatusList();
					if(distanceStautsList !=null && distanceStautsList.size()>=1){
						if(distanceAdapter == null){
							distanceAdapter = new AreaDetailGridViewAdapter(context,18);
							distanceAdapter.setData(distanceStautsList);
							distanceGridView.setAdapter(distanceAdapter);
						}else{
							distanceAdapter.addData(distanceStautsList);
							distanceAdapter.notifyDataSetChanged();
						}
						distanceStartId = distanceStautsList.get(distanceStautsList.size()-1).getId();
					}
				}
				break;
			case DISTANCE_SCREEN_AREA_SUCCESS: //距离线-筛选方式
				networkOK(1);
				distanceGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if(mStatusList != null){
					distanceStautsList = mStatusList.getStatusList();
					if(distanceStautsList !=null && distanceStautsList.size()>=1){
						if(distanceAdapter == null){
							distanceAdapter = new AreaDetailGridViewAdapter(context,18);
							distanceAdapter.setData(distanceStautsList);
							distanceGridView.setAdapter(distanceAdapter);
						}else{
							distanceAdapter.addData(distanceStautsList);
							distanceAdapter.notifyDataSetChanged();
						}
						distanceScreenStartId = distanceStautsList.get(distanceStautsList.size()-1).getId();
					}
				}
				break;
			// Tab 2 has pull-up disabled, so hotsStartId only moves past the first page if
			// loadMore(2) is called another way.
			case HOTS_AREA_SUCCESS: //最热
				networkOK(2);
				hotsGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if(mStatusList != null){
					hotsStautsList = mStatusList.getStatusList();
					if(hotsStautsList !=null && hotsStautsList.size()>=1){
						if(hotsAdapter == null){
							hotsAdapter = new AreaDetailGridViewAdapter(context,19);
							hotsAdapter.setData(hotsStautsList);
							hotsGridView.setAdapter(hotsAdapter);
						}else{
							hotsAdapter.addData(hotsStautsList);
							hotsAdapter.notifyDataSetChanged();
						}
						hotsStartId = hotsStautsList.get(hotsStautsList.size()-1).getId();
					}
				}
				break;
			// Any other code, including unknown ones a request may post, counts as a server error
			// and shows status 1 text.
			default: //异常
				showEmptyView(1);
				break;
			}
		};
	};
	
	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
	 * it is used for toasts, resources and starting the detail screen.
	 */
	public AreaDetailController(Context context,String areaID){
		this.context = (Activity) context;
		this.areaID = areaID;
	}
	
	/**筛选条件
	 * @param tab 当前位置
	 * @param data 筛选数据
	 * @param type true-数据有效
	 */
	public void setScreenData(int tab,int data,boolean type){
		if(tab == 0){
			isTime = type;
			distance = data;
		}else{
			isDistance = type;
			time = data;
		}
	}
	
	/**
	 * Clears the filter of tab 0 or 1 so that later refreshes fall back to refreshNoLocation; any
	 * other tab is ignored.
	 */
	public void setReback(int tab){
		if(tab == 0){
			isTime = false;
			distance = 0;
		}else if(tab == 1){
			isDistance = false;
			time = 0;
		}
	}
	
	/**
	 * On the first call no "0" key exists, so it refreshes and installs the listeners. Later calls
	 * only re-show the grid when it already has rows. If that first refresh found no network, no
	 * key was stored and the next call retries and registers the listeners again.
	 */
	public void initTime() {
		if(refreshMap.containsKey("0")){
			if(timeAdapter != null && timeAdapter.getCount()>0){
				networkOK(0);
			}
		}else{
			if(refresh(0)){
				// refresh already called networkOK; loading runs after it to swap the grid for the
				// spinner until the reply calls networkOK again.
				loading(0);
			}
			timeGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					refresh(0);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					loadMore(0);
				}
			});
			
			timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped Status is read from the tag of the cell's area_detail_tv view and
					// passed to the detail screen through an implicit intent action.
					TextView imageV = (TextView) view.findViewById(R.id.area_detail_tv);
					Intent intent = new Intent("com.garretix.me.status_detail");
					intent.putExtra("status", (Status)imageV.getTag());
					context.startActivity(intent);
				}
			});
		}
	}

	public void initDistance() {
		if(refreshMap.containsKey("1")){
			if(distanceAdapter != null && distanceAdapter.getCount()>0){
				networkOK(1);
			}
		}else{
			if(refresh(1)){
				loading(1);
			}
			distanceGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					refresh(1);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					loadMore(1);
				}
			});
			
			distanceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView imageV = (TextView) view.findViewById(R.id.area_detail_tv);
					Intent intent = new Intent("com.garretix.me.status_detail");
					intent.putExtra("status", (Status)imageV.getTag());
					context.startActivity(intent);
				}
			});
		}
	}

	public void initHots() {
		if(refreshMap.containsKey("2")){
			if(hotsAdapter != null && hotsAdapter.getCount()>0){
				networkOK(2);
			}
		}else{
			if(refresh(2)){
				loading(2);
			}
			// Hots only support pull-down, so its pull-up callback below is left empty.
			hotsGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			hotsGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					refresh(2);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				}
			});
			
			hotsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView imageV = (TextView) view.findViewById(R.id.area_detail_tv);
					Intent intent = new Intent("com.garretix.me.status_detail");
					intent.putExtra("status", (Status)imageV.getTag());
					context.startActivity(intent);
				}
			});
		}
	}
	
	private void refreshNoLocation(){
		/**
		 * 根据传入的id参数，和区域ID，分别请求时间/距离最新状态协议列表,参数code以区分不同的请求。
		 */
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		// Each flagged tab is sent, not just the caller's, so a flag left set by screen is
		// consumed here too. Page size is 18 for time and distance and 45 for hots.
		if(refreshMap.containsKey("0") && refreshMap.get("0")){
			ProtocolManager.getAreaLatest(handler, TIME_AREA_SUCCESS, latitude, longitude, areaID, timeStartId, 18);
			refreshMap.put("0", false);
		}
		if(refreshMap.containsKey("1") && refreshMap.get("1")){
			ProtocolManager.getAreaNearest(handler, DISTANCE_AREA_SUCCESS, latitude, longitude, areaID, distanceStartId, 18);
			refreshMap.put("1", false);
		}
		if(refreshMap.containsKey("2") && refreshMap.get("2")){
			ProtocolManager.getAreaHots(handler, HOTS_AREA_SUCCESS, latitude, longitude, areaID, hotsStartId, 45);
			refreshMap.put("2", false);
		}
	}
	
	
	/**
	 * Only tab 0 with isTime or tab 1 with isDistance resets and requests right away. Otherwise
	 * the flag set below stays true until the next send for any tab.
	 */
	public void screen(int tab){
		if(!CommonTool.isNetworkAvailable()){
			handler.sendEmptyMessage(REFRSH);
		}else{
			networkOK(tab);
			refreshMap.put(tab+"", true);
			if(tab == 0 && isTime){//有筛选-时间筛选
				// A null adapter makes the reply build a new adapter and replace the grid's rows
				// instead of appending.
				timeAdapter = null;
				timeScreenStartId = "";
				screenRefresh();
				
			}else if(tab == 1 && isDistance){//有筛选-距离筛选
				distanceAdapter = null;
				distanceScreenStartId = "";
				screenRefresh();
			}
		}
	}
	
	/**
	 * Uses the latitude and longitude stored by the last refreshNoLocation call and does not read
	 * a new fix. Tab 2 flags are not handled here.
	 */
	private void screenRefresh(){
		/**
		 * 根据传入的id参数，和区域ID，分别请求时间/距离筛选状态协议列表,参数code以区分不同的请求。
		 */
		if(refreshMap.containsKey("0") && refreshMap.get("0")){
			ProtocolManager.getAreaTimeline(handler, TIME_SCREEN_AREA_SUCCESS, latitude, longitude, areaID, timeScreenStartId, distance, 18);
			refreshMap.put("0", false);
		}
		if(refreshMap.containsKey("1") && refreshMap.get("1")){
			ProtocolManager.getAreaRange(handler, DISTANCE_SCREEN_AREA_SUCCESS, latitude, longitude, areaID, distanceScreenStartId, time, 18);
			refreshMap.put("1", false);
		}
	}
	
	private void loading(int tab){
		if(tab == 0){
			timeNetworkGoneLayout.setVisibility(View.GONE);
			timeGridView.setVisibility(View.GONE);
			timeLoading.setVisibility(View.VISIBLE);
		}
		if(tab == 1){
			distanceNetworkGoneLayout.setVisibility(View.GONE);
			distanceGridView.setVisibility(View.GONE);
			distanceLoading.setVisibility(View.VISIBLE);
		}
		if(tab == 2){
			hotsNetworkGoneLayout.setVisibility(View.GONE);
			hotsGridView.setVisibility(View.GONE);
			hotsLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true only when a request path was taken. With no network it toasts, switches tabs
	 * with null lists to the network-gone layout, and stores no flag.
	 */
	private boolean refresh(int tab){
		boolean result = false;
		if(!CommonTool.isNetworkAvailable()){
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
			showEmptyView(0);
		}else{
			networkOK(tab);
			refreshMap.put(tab+"", true);
			if(tab == 0){
				// Mode BOTH turns pull-up paging back on for this tab.
				timeGridView.setMode(PullToRefreshBase.Mode.BOTH);
				timeAdapter = null;
				timeStartId = "";
				timeScreenStartId = "";
				// The list is cleared and nulled so that setListViewGone treats the tab as empty
				// if the next request fails.
				if(timeStautsList != null){
					timeStautsList.clear();
				}
				timeStautsList = null;
				if(isTime){
					screenRefresh();
				}else{
					refreshNoLocation();
				}
			}
			if(tab == 1){
				distanceGridView.setMode(PullToRefreshBase.Mode.BOTH);
				distanceAdapter = null;
				distanceStartId = "";
				distanceScreenStartId = "";
				if(distanceStautsList != null){
					distanceStautsList.clear();
				}
				distanceStautsList = null;
				if(isDistance){
					screenRefresh();
				}else{
					refreshNoLocation();
				}
			}
			if(tab == 2){
				hotsGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				hotsAdapter = null;
				hotsStartId = "";
				if(hotsStautsList != null){
					hotsStautsList.clear();
				}
				hotsStautsList = null;
				refreshNoLocation();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Unlike refresh, this keeps the adapter and cursor, so the reply is appended. Its return
	 * value is not read by the pull-up listeners.
	 */
	private boolean loadMore(int tab){
		boolean result = true;
		if(!CommonTool.isNetworkAvailable()){
			handler.sendEmptyMessage(REFRSH);
		result = false;
		}else{
			networkOK(tab);
			refreshMap.put(tab+"", true);
			// Tab 2, or a tab with no filter, goes to refreshNoLocation with its current start id.
			if(tab == 0 && isTime){
				screenRefresh();
			}else if(tab == 1 && isDistance){
				screenRefresh();
			}else{
				refreshNoLocation();
			}
		}
		return result;
	}
	
	
	/**
	 * Shows the grid and hides both the spinner and the error layout of one tab; other tab values
	 * do nothing.
	 */
	private void networkOK(int tab){
		switch (tab) {
		case 0:
			timeLoading.setVisibility(View.GONE);
			timeGridView.setVisibility(View.VISIBLE);
			timeNetworkGoneLayout.setVisibility(View.GONE);
			break;
		case 1:
			distanceLoading.setVisibility(View.GONE);
			distanceGridView.setVisibility(View.VISIBLE);
			distanceNetworkGoneLayout.setVisibility(View.GONE);
			break;
		case 2:
			hotsLoading.setVisibility(View.GONE);
			hotsGridView.setVisibility(View.VISIBLE);
			hotsNetworkGoneLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * status 0 picks the network-gone text and 1 the server-error text. Pull-to-refresh spinners
	 * stop on all three grids, whichever tab failed.
	 */
	private void showEmptyView(int status) {
		if (timeGridView != null) {
			timeGridView.onRefreshComplete();
		}
		if (distanceGridView != null) {
			distanceGridView.onRefreshComplete();
		}
		if (hotsGridView != null) {
			hotsGridView.onRefreshComplete();
		}
		setListViewGone();
		setNoListView(status);
	}
	
	/**
	 * Only tabs whose list is null get the error layout, so a tab that already shows data keeps
	 * its grid after a failure.
	 */
	private void setListViewGone() {
		if(timeStautsList==null){
			timeNetworkGoneLayout.setVisibility(View.VISIBLE);
			timeGridView.setVisibility(View.GONE);
			timeLoading.setVisibility(View.GONE);
		}
		if(distanceStautsList==null){
			distanceNetworkGoneLayout.setVisibility(View.VISIBLE);
			distanceGridView.setVisibility(View.GONE);
			distanceLoading.setVisibility(View.GONE);
		}
		if(hotsStautsList == null){
			hotsNetworkGoneLayout.setVisibility(View.VISIBLE);
			hotsGridView.setVisibility(View.GONE);
			hotsLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The same icon and text go to all three tabs; only the text changes with status.
	 */
	private void setNoListView(int status) {
		int iconRes = R.drawable.refresh;
		int textRes = R.string.network_gone;
		if (status == 1) {
			textRes = R.string.empty_status_server_error;
		} 
		timeNetworkGoneTv.setText(textRes);
		timeNetworkGoneIv.setImageResource(iconRes);
		
		distanceNetworkGoneTv.setText(textRes);
		distanceNetworkGoneIv.setImageResource(iconRes);
		
		hotsNetworkGoneTv.setText(textRes);
		hotsNetworkGoneIv.setImageResource(iconRes);
	}
	
	/**
	 * Each tab is bound only once: a later call with new views leaves the bound ones in place,
	 * while refreshMap is kept across calls.
	 */
	public void initView(View view1,View view2,View view3){
		if(refreshMap == null){
			refreshMap = new HashMap<String,Boolean>();
		}
		
		if(timeView==null){
			timeView = view1;
			timeGridView = (PullToRefreshGridView) timeView.findViewById(R.id.area_detail_time_grid);
			timeGridView.setPullToRefreshOverScrollEnabled(false);
			timeNetworkGoneLayout = timeView.findViewById(R.id.area_detail_time_gone);
			timeLoading = timeView.findViewById(R.id.area_detail_time_loading);
			timeNetworkGoneIv = (ImageView) timeNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			timeNetworkGoneTv = (TextView) timeNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			// Tapping the error layout retries the load through onClick.
			timeNetworkGoneLayout.setOnClickListener(this);
			// The grid shows this empty view when its adapter has no rows.
			timeGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,
					R.drawable.icon_tip_empty));
		}
		
		if(distanceView==null){
			distanceView = view2;
			distanceGridView = (PullToRefreshGridView) distanceView.findViewById(R.id.area_detail_distance_grid);
			distanceGridView.setPullToRefreshOverScrollEnabled(false);
			distanceNetworkGoneLayout = distanceView.findViewById(R.id.area_detail_distance_gone);
			distanceLoading = distanceView.findViewById(R.id.area_detail_distance_loading);
			distanceNetworkGoneIv = (ImageView) distanceNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			distanceNetworkGoneTv = (TextView) distanceNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			distanceNetworkGoneLayout.setOnClickListener(this);
			distanceGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,
					R.drawable.icon_tip_empty));
		}
		
		if(hotsView==null){
			hotsView = view3;
			hotsGridView = (PullToRefreshGridView) hotsView.findViewById(R.id.area_detail_hots_grid);
			hotsGridView.setPullToRefreshOverScrollEnabled(false);
			hotsNetworkGoneLayout = hotsView.findViewById(R.id.area_detail_hots_gone);
			hotsLoading = hotsView.findViewById(R.id.area_detail_hots_loading);
			hotsNetworkGoneIv = (ImageView) hotsNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			hotsNetworkGoneTv = (TextView) hotsNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			hotsNetworkGoneLayout.setOnClickListener(this);
			hotsGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,
					R.drawable.icon_tip_empty));
		}
	}

	@Override
	public void onClick(View v) {
		// Taps within 800 ms of the previous one are dropped, which keeps a retry from being sent
		// twice.
		if(CommonTool.isFastDoubleClick(800L)) return;
		switch (v.getId()) {
		case R.id.area_detail_time_gone:
			// A retry shows the spinner only when refresh actually started a request.
			if(refresh(0)){
				loading(0);
			}
			break;
		case R.id.area_detail_distance_gone:
			if(refresh(1)){
				loading(1);
			}
			break;
		case R.id.area_detail_hots_gone:
			if(refresh(2)){
				loading(2);
			}
			break;
		default:
			break;
		}
	}
}
