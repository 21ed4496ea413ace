/*
 * Drives a local-feed screen of three pull-to-refresh grids (latest by time, nearest by distance,
 * and hot items), each with its own loading view, error/empty layout, adapter, status list and
 * paging cursor. The host must call initView first, since it builds refreshMap and binds every
 * view the other methods touch; initTime, initDistance and initHots then attach listeners and
 * start the first load. A refresh or load marks the tab in refreshMap and fires a ProtocolManager
 * request carrying the handler and a message code. handleMessage routes each response by that
 * code, fills or extends the adapter and moves that tab's cursor to the last returned item's id.
 * Network and server failures end in showEmptyView, which touches all three tabs at once.
 */
package com.garretix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 本地资讯--详细的中心图和追加数据的处理操作，分时间、筛选和热门三部分view的处理
 * 以及网络正常，异常，load数据处理，刷新数据处理，筛选条件数据处理
 */
public class BendiDetailController implements View.OnClickListener {

	/**
	 * Holds only the most recent response of any tab; each handler case overwrites it before
	 * reading its list.
	 */
	private StatusList mStatusList;
	
	/**
	 * Message codes passed to ProtocolManager and matched in handleMessage; each must stay
	 * distinct so a response reaches the right tab.
	 */
	private final static int TIME_SUCCESS = 0x1111;
	private final static int DISTANCE_SUCCESS = 0x1112;
	private final static int HOTS_SUCCESS = 0x1113;
	private final static int REFRSH = 0x1114;
	private final static int TIME_SCREEN_SUCCESS = 0x1115;
	private final static int DISTANCE_SCREEN_SUCCESS = 0x1116;
	
	/**
	 * Last known position; kept from the previous fix when AmapLocationTool has no location, and
	 * 0.0 before any fix.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * When true, that tab's refresh and load-more go through screenRefresh's filtered requests
	 * instead of the plain ones.
	 */
	private boolean isTime = false;//是否根据时间进行查询
	private boolean isDistance = false;//是否根据距离进行查询
	/**
	 * time is sent by getAreaRange for the distance tab and distance by getAreaTimeline for the
	 * time tab; setScreenData and setReback write them to match.
	 */
	private int time;//距离界面的筛选数值
	private int distance;//时间界面的筛选数值
	
	private View timeView;//时间对应的view
	private View distanceView;//距离对应的view
	private View hotsView;//热门对应的view
	
	private PullToRefreshGridView timeGridView;//时间对应的容器
	private PullToRefreshGridView distanceGridView;//距离对应的容器
	private PullToRefreshGridView hotsGridView;//热门对应的容器
	
	private View timeNetworkGoneLayout;//时间对应的网络异常和空数据的view
	private TextView timeNetworkGoneTv;//时间对应的网络异常和空数据的view中相应的textView
	private ImageView timeNetworkGoneIv;//时间对应的网络异常和空数据的view中相应的imageView
	
	private View distanceNetworkGoneLayout;//距离对应的网络异常和空数据的view
	private TextView distanceNetworkGoneTv;//距离对应的网络异常和空数据的view中相应的textView
	private ImageView distanceNetworkGoneIv;//距离对应的网络异常和空数据的view中相应的imageView
	
	private View hotsNetworkGoneLayout;//热门对应的网络异常和空数据的view
	private TextView hotsNetworkGoneTv;//热门对应的网络异常和空数据的view中相应的textView
	private ImageView hotsNetworkGoneIv;//热门对应的网络异常和空数据的view中相应的imageView
	
	private View timeLoading;//时间对应的load对应的view
	private View distanceLoading;//距离对应的load对应的view
	private View hotsLoading;//热门对应的load对应的view
	
	private List<Status> timeStautsList;//时间对应的status数据集合
	private List<Status> distanceStautsList;//距离对应的status数据集合
	private List<Status> hotsStautsList;//热门对应的status数据集合
	
	private AreaDetailGridViewAdapter timeAdapter;//时间对应的gridView的adapter
	private AreaDetailGridViewAdapter distanceAdapter;//距离对应的gridView的adapter
	private AreaDetailGridViewAdapter hotsAdapter;//热门对应的gridView的adapter
	
	/**
	 * Paging cursors: set to "" by refresh so the next request starts a new page, otherwise
	 * holding the id of the last item received.
	 */
	private String timeStartId;//时间对应的gridView的load操作时的下次gridView起始位置ID
	private String distanceStartId;//距离对应的gridView的load操作时的下次gridView起始位置ID
	private String hotsStartId;//热门对应的gridView的load操作时的下次gridView起始位置ID
	
	/**
	 * Filtered paging cursors, kept apart from the plain ones so switching filters on or off does
	 * not mix the two sequences.
	 */
	private String timeScreenStartId;//筛选条件之后的时间对应的gridView的load操作时的下次gridView起始位置ID
	private String distanceScreenStartId;//筛选条件之后的距离对应的gridView的load操作时的下次gridView起始位置ID
	
	/**
	 * Keys are the tab number as a string. An absent key means no refresh or load for that tab has
	 * passed the network check. True means a request is waiting to be sent, and false means it was
	 * sent.
	 */
	private Map<String, Boolean> refreshMap;//标记是否需要刷新
	
	private Activity context;

	public BendiDetailController(Context c) {
		// The cast throws ClassCastException unless an Activity is passed; context is later used
		// for toasts, resources and startActivity.
		context = (Activity) c;

	}
	
	/**
	 * 设置筛选查询时的距离、时间数值
	 * @param type 0是时间，1是距离
	 * @param d
	 * @param isScreen
	 */
	public void setScreenData(int type, int d, boolean isScreen) {
		// For type 0 the value lands in distance, which screenRefresh sends with the time tab's
		// getAreaTimeline request; any other type fills time for the distance tab.
		if(type == 0) {
			isTime = isScreen;
			this.distance = d;
		} else {
			isDistance = isScreen;
			this.time = d;
		}
	}
	
	/**
	 * 当从筛选界面返回时，重置筛选条件和判断条件
	 * @param type
	 */
	public void setReback (int type) {
		// Types other than 0 and 1 leave every filter untouched.
		if(type == 0) {
			isTime = false;
			distance = 0;
		} else if(type == 1) {
			isDistance = false;
			time = 0;
		}
	}
	
	public void initTime() {
		// The key exists once an earlier refresh passed the network check, so returning to the tab
		// just shows the grid again if it already has items, without reloading or re-adding
		// listeners.
		if (refreshMap.containsKey("0")) {
			if (timeAdapter != null && timeAdapter.getCount() > 0) {
				networkOK(0);
			}
		} else {
			// refresh shows the grid through networkOK, then loading hides it behind the spinner
			// until the response handler shows it again. If the network is down, the key stays
			// absent, so the next initTime retries and re-attaches the listeners.
			if(refresh(0)){
				loading(0);
			}
			// Pull-down restarts from the newest page, and pull-up continues from timeStartId or
			// timeScreenStartId.
			timeGridView
			.setOnRefreshListener(new OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refresh(0);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadMore(0);
				}
			});
			timeGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped item's Status is read from the tag of the cell's area_detail_tv
					// view and passed as the "status" extra of an implicit intent with this
					// action.
					TextView imageV = (TextView) view
							.findViewById(R.id.area_detail_tv);
					Intent i = new Intent("com.garretix.me.status_detail");
					i.putExtra("status", (Status) imageV.getTag());
					context.startActivity(i);
				}
			});
		}
	}
	
	public void initDistance () {
		// Same flow as initTime, for the distance tab with key "1".
		if (refreshMap.containsKey("1")) {
			if (distanceAdapter != null && distanceAdapter.getCount() > 0) {
				networkOK(1);
			}
		} else {
			if(refresh(1)){
				loading(1);
			}
			distanceGridView
			.setOnRefreshListener(new OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refresh(1);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadMore(1);
				}
			});
			distanceGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView imageV = (TextView) view
							.findViewById(R.id.area_detail_tv);
					Intent i = new Intent("com.garretix.me.status_detail");
					i.putExtra("status", (Status) imageV.getTag());
					context.startActivity(i);
				}
			});
		}
	}
	
	public void initHots () {
		if (refreshMap.containsKey("2")) {
			if (hotsAdapter != null && hotsAdapter.getCount() > 0) {
				networkOK(2);
			}
		} else {
			if(refresh(2)){
				loading(2);
			}
			// The hot tab only supports pull-down; refresh sets the same mode, so its pull-up
			// callback never runs and no cursor-based paging happens here.
			hotsGridView.setMode(Mode.PULL_FROM_START);
			hotsGridView
			.setOnRefreshListener(new OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refresh(2);
					
				}

				// Left empty because this grid is never put into a mode that allows pulling up.
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					
				}
			});
			hotsGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView imageV = (TextView) view
							.findViewById(R.id.area_detail_tv);
					Intent i = new Intent("com.garretix.me.status_detail");
					i.putExtra("status", (Status) imageV.getTag());
					context.startActivity(i);
				}
			});
		}
	}
	
	/**
	 * 按当前位置请求数据，refreshMap中标记需要刷新的界面才会请求
	 */
	private void refreshNoLocation() {
		
		// Refresh coordinates before sending; without a fix the previous values are reused.
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		// Every tab whose flag is true is sent and cleared here, whichever tab triggered the call;
		// the hot tab asks for 45 items per page and the others for 18.
		if (refreshMap.containsKey("0")
				&& refreshMap.get("0")) {// 需要刷新时间界面
			ProtocolManager.getAreaLatest(handler, TIME_SUCCESS, latitude, longitude, "", timeStartId, 18);
			refreshMap.put("0", false);
		}
		if (refreshMap.containsKey("1")
				&& refreshMap.get("1")) {// 需要刷新位置界面
			ProtocolManager.getAreaNearest(handler, DISTANCE_SUCCESS, latitude, longitude, "", distanceStartId, 18);
			refreshMap.put("1", false);
		}
		if (refreshMap.containsKey("2")
				&& refreshMap.get("2")) {// 需要刷新热门界面
			ProtocolManager.getAreaHots(handler, HOTS_SUCCESS, latitude, longitude, "", hotsStartId, 45);
			refreshMap.put("2", false);
		}
	}
	
	/**
	 * 根据筛选结果type，对不同页面的列表
	 * 进行筛选条件的界面的数据更新
	 * @param type
	 */
	public void screen (int type) {
		// Without network this posts REFRSH, so the toast and the error layouts are shown on the
		// main thread through handleMessage.
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
		} else {
			networkOK(type);
			// The flag is set even when the tab's filter is off, in which case no request is sent
			// here and the flag stays true.
			refreshMap.put(""+type, true);
			// Dropping the adapter makes the next response replace the grid's contents instead of
			// appending, and the cleared screen cursor starts from the first filtered page.
			if(type == 0 && isTime) {
				timeAdapter = null;
				timeScreenStartId = "";
				screenRefresh();
			} else if(type == 1 && isDistance) {
				distanceAdapter = null;
				distanceScreenStartId = "";
				screenRefresh();
			}
		}
	}
	
	/**
	 * 筛选条件后的界面更新
	 */
	private void screenRefresh() {
		if (refreshMap.containsKey("0")
				&& refreshMap.get("0")) {// 需要刷新时间界面
			// Only the time and distance tabs have filtered requests; the hot tab is never sent
			// from here.
			ProtocolManager.getAreaTimeline(handler, TIME_SCREEN_SUCCESS, latitude, longitude, "", timeScreenStartId, distance, 18);
			refreshMap.put("0", false);
		}
		if (refreshMap.containsKey("1")
				&& refreshMap.get("1")) {// 需要刷新位置界面
			ProtocolManager.getAreaRange(handler, DISTANCE_SCREEN_SUCCESS, latitude, longitude, "", distanceScreenStartId, time, 18);
			refreshMap.put("1", false);
		}
	}
	
	/**
	 * 根据type值分配哪一个页面进行loading显示
	 * @param type
	 */
	private void loading(int type) {
		// Each matching branch hides the error layout and grid and shows the spinner; types other
		// than 0 to 2 change nothing.
		if(type == 0) {//时间loading
			timeNetworkGoneLayout.setVisibility(View.GONE);
			timeGridView.setVisibility(View.GONE);
			timeLoading.setVisibility(View.VISIBLE);
		} 
		if(type == 1) {//距离loading
			distanceNetworkGoneLayout.setVisibility(View.GONE);
			distanceGridView.setVisibility(View.GONE);
			distanceLoading.setVisibility(View.VISIBLE);
		} 
		if(type == 2) {//热门loading
			hotsNetworkGoneLayout.setVisibility(View.GONE);
			hotsGridView.setVisibility(View.GONE);
			hotsLoading.setVisibility(View.VISIBLE);
		}
	}
	

	
	/**
	 * 网络正常后，根据type值对不同页面的gridView相应的view进行显示，此方法主要对刷新操作，即从最新的数据开始
	 * 对type进行判断根据type值选择是哪一个页面进行刷新
	 * @param type 类型 0时间，1距离，2热门
	 * @return 网络不可用时返回false
	 */
	private boolean refresh(int type) {
		//先判断网络是否可用
		if(!CommonTool.isNetworkAvailable()) {
			// showEmptyView(0) uses the network-error text and affects every tab whose list is
			// null, not only this type.
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
			showEmptyView(0);
			return false;
		}
		// The grid is shown first so a pull-down keeps its list visible; callers that want a
		// spinner call loading afterwards.
		networkOK(type);
		// Marking the flag before the reset lets refreshNoLocation or screenRefresh pick up this
		// tab.
		refreshMap.put(""+type, true);
		if(type == 0) {
			// BOTH re-enables pull-up paging for this tab after a refresh.
			timeGridView.setMode(Mode.BOTH);
			timeAdapter = null;
			timeStartId = "";
			timeScreenStartId = "";
			// The list is emptied and then nulled so setListViewGone treats the tab as having no
			// data until a response arrives; adapter null makes that response build a new adapter.
			if (timeStautsList != null) {
				timeStautsList.clear();
			}
			timeStautsList = null;
			if(isTime) {//按条件筛选结果
				screenRefresh();
			} else {
				refreshNoLocation();
			}
		} 
		if(type == 1) {
			distanceGridView.setMode(Mode.BOTH);
			distanceAdapter = null;
			distanceStartId = "";
			distanceScreenStartId = "";
			if (distanceStautsList != null) {
				distanceStautsList.clear();
			}
			distanceStautsList = null;
			if(isDistance) {//按条件筛选结果
				screenRefresh();
			} else {
				refreshNoLocation();
			}
		} 
		if(type == 2) {
			// Hot items only refresh; their cursor is reset but never used for paging since
			// pull-up is disabled.
			hotsGridView.setMode(Mode.PULL_FROM_START);
			hotsAdapter = null;
			hotsStartId = "";
			if (hotsStautsList != null) {
				hotsStautsList.clear();
			}
			hotsStautsList = null;
			refreshNoLocation();
		}
		
		return true;
	}
	
	/**
	 * 对不同的页面，从不同的起始位置进行load更多的数据 请求网络
	 * @param type
	 */
	private boolean loadMore(int type) {
		// Unlike refresh, no cursor or adapter is reset, so the request continues from the stored
		// start id and the handler appends to the existing adapter.
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
			return false;
		}
		networkOK(type);
		refreshMap.put(""+type, true);
		// The hot tab, and any tab whose filter is off, falls through to the plain request.
		if(type == 0 && isTime) {
			screenRefresh();
		} else if (type == 1 && isDistance) {
			screenRefresh();
		} else {
			refreshNoLocation();
		}
		return true;

	}
	
	/**
	 * @desc 网络正常时，显示对应的gridView，隐藏loading和异常view
	 */
	private void networkOK(int type) {
		// Shows the grid and hides the spinner and error layout for one tab; any other type value
		// is ignored.
		switch (type) {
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
		}
	}
	
	/**
	 * Stops every grid's pull animation, then shows the error layout for each tab whose list is
	 * null and sets the text chosen by status on all three.
	 */
	private void showEmptyView(int status) {
		// 为空处理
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
	 * Runs on the thread whose Looper it was created on, so the view updates in each case happen
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case flow: show the grid, end the pull animation, then either create the adapter
			// when refresh nulled it or append the page to the existing one.
			case TIME_SUCCESS:
				networkOK(0);
				timeGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					timeStautsList = mStatusList.getStatusList();
					if(timeStautsList != null){
						if (timeStautsList.size() >= 1) {
							// A null adapter means a refresh or filter change just happened, so
							// setAdapter replaces the grid contents; otherwise addData and
							// notifyDataSetChanged extend them.
							if (timeAdapter == null) {
								timeAdapter = new AreaDetailGridViewAdapter(context,17);
								timeAdapter.setData(timeStautsList);
								timeGridView.setAdapter(timeAdapter);
							} else {
								timeAdapter.addData(timeStautsList);
								timeAdapter.notifyDataSetChanged();
							}
							// Example: an 18-item page moves the cursor to the 18th item's id,
							// which the next pull-up sends. An empty or null list leaves both the
							// adapter and the cursor unchanged.
							timeStartId = timeStautsList.get(timeStautsList.size()-1).getId();
						}
					}
				}
				break;
			// Same handling as the time case for the distance tab, with the null and empty checks
			// merged into one condition.
			case DISTANCE_SUCCESS:
				networkOK(1);
				distanceGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					distanceStautsList = mStatusList.getStatusList();
					if (distanceStautsList != null && distanceStautsList.size() >= 1) {
						if (distanceAdapter == null) {
							distanceAdapter = new AreaDetailGridViewAdapter(context,18);
							distanceAdapter.setData(distanceStautsList);
							distanceGridView.setAdapter(distanceAdapter);
						} else {
							distanceAdapter.addData(distanceStautsList);
							distanceAdapter.notifyDataSetChanged();
						}
						distanceStartId = distanceStautsList.get(distanceStautsList.size()-1).getId();
					}
				}
				break;
			case HOTS_SUCCESS:
				networkOK(2);
				hotsGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					hotsStautsList = mStatusList.getStatusList();
					if (hotsStautsList != null && hotsStautsList.size() >= 1) {
						if (hotsAdapter == null) {
							hotsAdapter = new AreaDetailGridViewAdapter(context, 19);
							hotsAdapter.setData(hotsStautsList);
							hotsGridView.setAdapter(hotsAdapter);
						} else {
							hotsAdapter.addData(hotsStautsList);
							hotsAdapter.notifyDataSetChanged();
						}
						hotsStartId = hotsStautsList.get(hotsStautsList.size()-1).getId();
					}
				}
				break;
			// Posted by loadMore and screen when the network is down.
			case REFRSH://网络异常
				CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
				showEmptyView(0);
				break;
			// Filtered results for the time tab; only timeScreenStartId advances, so the plain
			// cursor is untouched.
			case TIME_SCREEN_SUCCESS:
				networkOK(0);
				timeGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					timeStautsList = mStatusList.getStatusList();
					if(timeStautsList != null){
						if (timeStautsList.size() >= 1) {
							if (timeAdapter == null) {
								timeAdapter = new AreaDetailGridViewAdapter(context,17);
								timeAdapter.setData(timeStautsList);
								timeGridView.setAdapter(timeAdapter);
							} else {
								timeAdapter.addData(timeStautsList);
								timeAdapter.notifyDataSetChanged();
							}
							// The cursor comes from the last item of the page just received.
							timeScreenStartId = timeStautsList.get(timeStautsList.size()-1).getId();
						}
					}
				}
				break;
			case DISTANCE_SCREEN_SUCCESS:
				networkOK(1);
				distanceGridView.onRefreshComplete();
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					distanceStautsList = mStatusList.getStatusList();
					if (distanceStautsList != null && distanceStautsList.size() >= 1) {
						if (distanceAdapter == null) {
							distanceAdapter = new AreaDetailGridViewAdapter(context,18);
							distanceAdapter.setData(distanceStautsList);
							distanceGridView.setAdapter(distanceAdapter);
						} else {
							distanceAdapter.addData(distanceStautsList);
							distanceAdapter.notifyDataSetChanged();
						}
						distanceScreenStartId = distanceStautsList.get(distanceStautsList.size()-1).getId();
					}
				}
				break;
			// Any other message code is shown as a server error on every tab with no data.
			default:
				showEmptyView(1);
				break;
			}
		}
	};

	/**
	 * 若listView中的数据集合为空，则设置该listView中对应的change逻辑处理view为可见状态
	 */
	private void setListViewGone() {
		// A null list means no data, either because refresh just cleared it or because the last
		// response carried no list.
		if(timeStautsList == null) {
			timeNetworkGoneLayout.setVisibility(View.VISIBLE);
			timeGridView.setVisibility(View.GONE);
			timeLoading.setVisibility(View.GONE);
		}
		if(distanceStautsList == null) {
			distanceNetworkGoneLayout.setVisibility(View.VISIBLE);
			distanceGridView.setVisibility(View.GONE);
			distanceLoading.setVisibility(View.GONE);
		}
		if(hotsStautsList == null) {
			hotsNetworkGoneLayout.setVisibility(View.VISIBLE);
			hotsGridView.setVisibility(View.GONE);
			hotsLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 
	 * @param status
	 *            0 网络异常, 1 服务器异常
	 */
	private void setNoListView(int status) {
		// Status 0 keeps the network-gone text and 1 switches to the server-error text; the image
		// is the refresh drawable in both cases.
		int resouceIds = R.drawable.refresh;
		int tipIds = R.string.network_gone;
		if (status == 1) {
			tipIds = R.string.empty_status_server_error;
		}
		timeNetworkGoneTv.setText(tipIds);
		timeNetworkGoneIv.setImageResource(resouceIds);
		distanceNetworkGoneTv.setText(tipIds);
		distanceNetworkGoneIv.setImageResource(resouceIds);
		hotsNetworkGoneTv.setText(tipIds);
		hotsNetworkGoneIv.setImageResource(resouceIds);
	}
	
	/**
	 * 初始化界面
	 * @param v1
	 * @param v2
	 * @param v3
	 */
	public void initView(View v1, View v2, View v3) {
		// Created here, so initView must run before initTime, initDistance, initHots or screen,
		// which all read refreshMap.
		if (refreshMap == null) {
			refreshMap = new HashMap<String, Boolean>();
		}
		// Each tab binds only on the first call; views passed in later calls are ignored while the
		// first ones stay in use.
		if (timeView == null) {// 第一次进入界面
			timeView = v1;
			
			timeGridView = (PullToRefreshGridView) timeView.findViewById(R.id.area_detail_time_grid);
			timeNetworkGoneLayout = timeView.findViewById(R.id.area_detail_time_gone);
			timeLoading = timeView.findViewById(R.id.area_detail_time_loading);
			timeNetworkGoneIv = (ImageView)timeNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			timeNetworkGoneTv = (TextView)timeNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			// Tapping the error layout reaches onClick, which retries that tab.
			timeNetworkGoneLayout.setOnClickListener(this);
			
			// The grid switches to this empty view when its adapter has no items.
			timeGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,R.drawable.icon_tip_empty));
		}
		if (distanceView == null) {// 第一次进入界面
			distanceView = v2;
			
			distanceGridView = (PullToRefreshGridView) distanceView.findViewById(R.id.area_detail_distance_grid);
			distanceNetworkGoneLayout = distanceView.findViewById(R.id.area_detail_distance_gone);
			distanceLoading = distanceView.findViewById(R.id.area_detail_distance_loading);
			distanceNetworkGoneIv = (ImageView)distanceNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			distanceNetworkGoneTv = (TextView)distanceNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			distanceNetworkGoneLayout.setOnClickListener(this);
			distanceGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,R.drawable.icon_tip_empty));
		}
		if (hotsView == null) {// 第一次进入界面
			hotsView = v3;
			
			hotsGridView = (PullToRefreshGridView) hotsView.findViewById(R.id.area_detail_hots_grid);
			hotsNetworkGoneLayout = hotsView.findViewById(R.id.area_detail_hots_gone);
			hotsLoading = hotsView.findViewById(R.id.area_detail_hots_loading);
			hotsNetworkGoneIv = (ImageView)hotsNetworkGoneLayout.findViewById(R.id.network_gone_iv);
			hotsNetworkGoneTv = (TextView)hotsNetworkGoneLayout.findViewById(R.id.network_gone_tv);
			hotsNetworkGoneLayout.setOnClickListener(this);
			hotsGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_area_deatail,R.drawable.icon_tip_empty));
		}
		
	}

	@Override
	public void onClick(View v) {
		// A tap reported as a fast repeat by CommonTool.isFastDoubleClick(800L) is dropped, so
		// retries do not stack requests.
		if(CommonTool.isFastDoubleClick(800L)){
			return;
		}
		// Each error layout retries its own tab and shows the spinner only when the network check
		// passes.
		switch (v.getId()) {
			case R.id.area_detail_time_gone: 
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
		}
	}
	
	
	
	
}
