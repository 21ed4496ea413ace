/*
 * Drives the three square tabs: an expandable list of area groups (type 0), a paged grid of all
 * statuses (type 1) and a paged grid of nearby statuses (type 2). Callers pass the tab layouts to
 * initView first, then call the init method for a tab. refresh and loadmore set the tab's flag in
 * refreshMap and either request data at once (type 1) or start location; onLocationChanged then
 * sends the requests for types 0 and 2 with the new coordinates. ProtocolManager replies arrive as
 * Messages on one Handler per tab, which fills the adapters and switches between the loading, list
 * and error views. The area groups keep a fixed order through index arithmetic driven by the
 * adapter's four presence flags.
 */
package com.garretix.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garretix.R;
import com.garretix.adapter.GridViewAdapter;
import com.garretix.adapter.SquareAreaListViewAdapter;
import com.garretix.entity.Area;
import com.garretix.entity.ExpandableGroup;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class SquareController implements AMapLocationListener,
		View.OnClickListener {

	/**
	 * Message codes passed to ProtocolManager and read back from msg.what. The four area codes go
	 * to areaHandler, ALL_SUCCUSS to allHandler and LOCAL_SUCCUSS to localHandler; any other code
	 * shows the server-error view.
	 */
	private static final int AREA_NEARBY_SUCCUSS = 69905;

	private static final int ALL_SUCCUSS = 69906;

	private static final int AREA_RECOMM_SUCCUSS = 69907;

	private static final int MY_AREA_SUCCUSS = 69908;

	private static final int SQUARE_LOCAL = 69909;
	
	private static final int LOCAL_SUCCUSS = 69910;

	private View allNetworkGoneLayout;

	private TextView allNetworkGoneTv;

	private ImageView allNetworkGoneIv;

	private View areaNetworkGoneLayout;

	private TextView areaNetworkGoneTv;

	private ImageView areaNetworkGoneIv;

	private View localNetworkGoneLayout;

	private TextView localNetworkGoneTv;

	private ImageView localNetworkGoneIv;

	private PullToRefreshExpandableListView area_square_listview;

	private ExpandableListView area_listview;

	private PullToRefreshGridView allGridView;

	private PullToRefreshGridView localGridView;

	/**
	 * True until the first location fix for the area tab. That fix takes the cached path in
	 * refreshAreaFrist, and later fixes call refreshArea.
	 */
	private boolean isAreaFrist = true;

	/**
	 * Static, so these group lists and the area data below are shared by every instance of this
	 * controller. setAreaData replaces groupArray and childArray with new lists each time the area
	 * adapter is created.
	 */
	private static List<ExpandableGroup> groupArray;

	private static List<List<Object>> childArray;

	private StatusList mStatusList;

	private StatusList localStatusList;
	
	private Activity context;

	private GridViewAdapter allAdapter;

	private GridViewAdapter localAdapter;
	
	private SquareAreaListViewAdapter areaAdapter;

	private View allLayout;

	private View areaLayout;

	private View localLayout;
	
	private View hotsLoading;

	private View areaLoading;

	private View localLoading;

	private static List<Status> nearbyHots;

	private static List<Area> myAreaArray;

	private static List<Area> nearbyAreaArray;

	private static List<Area> recommAreaArray;

	/**
	 * Accumulated pages for the all and local grids. Null means the tab has no data yet, which
	 * setListViewGone uses to decide whether to show the error layout; refresh sets them back to
	 * null.
	 */
	private List<Status> statusAllList;
	
	private List<Status> statusLocalList;

	/**
	 * Keyed by tab type as a string ("0", "1", "2"). A present key marks the tab as initialised,
	 * so its init method runs only once. A true value means a request is pending, and the method
	 * that sends it clears the value.
	 */
	private HashMap<String, Boolean> refreshMap;

	private String nearbyStart;

	private String myAreaStartId;

	/**
	 * Paging cursors holding the id of the last loaded status, sent as the start of the next page.
	 * refresh resets them to the empty string.
	 */
	private String allStart;

	private String startid;

	private LoadingDialog loading;

	/**
	 * Last coordinates from onLocationChanged, 0.0 until the first fix. Type 1 requests may use
	 * the default because they do not wait for location.
	 */
	private double latitude;

	private double longitude;

	private AmapLocationTool locationTool;
	
	/**
	 * The context must be an Activity, because it is cast here and later used to start activities.
	 * The views stay null until initView runs.
	 */
	public SquareController(Context context){
		this.context= (Activity) context;
		locationTool = AmapLocationTool.getInstance(this.context);
	}

	/**
	 * When offline, shows the network-gone view, returns false and leaves refreshMap untouched, so
	 * the tab's init method will run again on its next call. Otherwise resets the tab and sets its
	 * key to true. Types 0 and 2 wait for a location fix, and type 1 fetches straight away.
	 */
	private boolean refresh(int type) {
		boolean isRefresh = false;
		if (!CommonTool.isNetworkAvailable()) {
			CommonTool
					.showToast(
							context,
							context.getResources().getString(
									R.string.NETWORK_INVALID_ERROR));
			showEmptyView(0);
		} else {
			// Shows the list now. Callers that follow with loading(type) switch it back to the
			// spinner until the reply arrives.
			networkOK(type);
			refreshMap.put(type + "", true);
			if (type == 0) {
				nearbyStart = "";
				locationTool.startMultiLocate(this, true);
			} else if (type == 1) {
				allGridView.setMode(PullToRefreshBase.Mode.BOTH);
				allAdapter = null;
				allStart = "";
				if (statusAllList != null) {
					statusAllList.clear();
				}
				statusAllList = null;
				refreshNoLocation();
			} else if (type == 2) {
				localGridView.setMode(PullToRefreshBase.Mode.BOTH);
				localAdapter = null;
				startid = "";
				if (statusLocalList != null) {
					statusLocalList.clear();
				}
				statusLocalList = null;
				locationTool.startMultiLocate(this, true);
			}
			isRefresh = true;
		}
		return isRefresh;
	}

	/**
	 * Requests all four area groups: 4 nearby hot statuses, 20 of the user's areas, 5 nearby areas
	 * and 3 recommended areas. Each is answered on areaHandler under its own code.
	 */
	private void refreshArea() {
		ProtocolManager.getAreaNearest(areaHandler, SQUARE_LOCAL, latitude,
				longitude, "", "", 4);
		ProtocolManager.getUserAreas(areaHandler, MY_AREA_SUCCUSS,
				myAreaStartId, 20);
		ProtocolManager.getAreaNearby(areaHandler, AREA_NEARBY_SUCCUSS,
				latitude, longitude, 5);
		ProtocolManager.getAreaRecomm(areaHandler, AREA_RECOMM_SUCCUSS,
				latitude, longitude, 3);
		refreshMap.put("0", false);
	}

	/**
	 * Used on the first location fix. My areas and recommended areas come from the SysConfigTool
	 * cache when it holds them, which fills the adapter at once and skips those two requests. Hots
	 * and nearby areas are always requested.
	 */
	private void refreshAreaFrist() {
		ProtocolManager.getAreaNearest(areaHandler, SQUARE_LOCAL, latitude,
				longitude, "", "", 4);
		if (SysConfigTool.getMyAreaList() == null) {
			ProtocolManager.getUserAreas(areaHandler, MY_AREA_SUCCUSS,
					myAreaStartId, 20);
		} else {
			myAreaArray = SysConfigTool.getMyAreaList();
			if (areaAdapter == null) {
				setAdapter();
				addMyArea(myListMore(myAreaArray));
			} else {
				addMyArea(myListMore(myAreaArray));
			}
		}
		ProtocolManager.getAreaNearby(areaHandler, AREA_NEARBY_SUCCUSS,
				latitude, longitude, 5);
		if (SysConfigTool.getRecommendAreaList() == null) {
			ProtocolManager.getAreaRecomm(areaHandler, AREA_RECOMM_SUCCUSS,
					latitude, longitude, 3);
		} else {
			recommAreaArray = SysConfigTool.getRecommendAreaList();
			if (areaAdapter == null) {
				setAdapter();
				addRecommArea();
			} else {
				addRecommArea();
			}
		}
		refreshMap.put("0", false);
	}


	/**
	 * Shortens a long list to three entries plus a new entry named from R.string.more with no id
	 * set. For 5 areas the result has 4 items, the last being the more entry. Lists of three or
	 * fewer are returned as they are, and null gives null.
	 */
	private List<Area> myListMore(List<Area> mylist) {
		List<Area> more = null;
		if(mylist !=null){
			more = new ArrayList<Area>();
			if(mylist.size()> 3){
				for (int i = 0; i < 3; i++) {
					Area iArea = mylist.get(i);
					more.add(iArea);
				}
				Area areaM = new Area();
				areaM.setName(context.getResources().getString(R.string.more));
				more.add(areaM);
			}else{
				more = mylist;
			}
		}
		return more;
	}

	@SuppressLint("HandlerLeak")
	private Handler areaHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each reply ends the pull-to-refresh state first, whatever its code.
			area_square_listview.onRefreshComplete();
			switch (msg.what) {
			case AREA_NEARBY_SUCCUSS:
				networkOK(0);
				nearbyAreaArray = (List<Area>) msg.obj;
				if (nearbyAreaArray == null || nearbyAreaArray.isEmpty()) {
					removeInfo(1);
				} else {
					if (areaAdapter == null) {
						setAdapter();
						addNearbyArea();
					} else {
						addNearbyArea();
					}
				}
				break;
			case AREA_RECOMM_SUCCUSS:
				networkOK(0);
				recommAreaArray = (List<Area>) msg.obj;
				if (recommAreaArray == null || recommAreaArray.isEmpty()) {
					removeInfo(3);
				} else {
					if (areaAdapter == null) {
						setAdapter();
						addRecommArea();
					} else {
						addRecommArea();
					}
					// Only a non-empty recommended list is cached, whereas my areas are cached
					// below even when null or empty.
					SysConfigTool.saveRecommendAreaList(recommAreaArray);
				}
				break;
			case MY_AREA_SUCCUSS:
				networkOK(0);
				myAreaArray = (List<Area>) msg.obj;
				SysConfigTool.saveMyAreaList(myAreaArray);
				if (myAreaArray == null || myAreaArray.isEmpty()) {
					removeInfo(2);
				} else {
					if (areaAdapter == null) {
						setAdapter();
						addMyArea(myListMore(myAreaArray));
					} else {
						addMyArea(myListMore(myAreaArray));
					}
				}
				break;
			case SQUARE_LOCAL:
				networkOK(0);
				StatusList mStatusList = (StatusList) msg.obj;
				// A null StatusList leaves the hots group as it was.
				if (mStatusList != null) {
					nearbyHots = mStatusList.getStatusList();
					if (nearbyHots == null || nearbyHots.isEmpty()) {
						removeInfo(0);
					} else {
						if (areaAdapter == null) {
							setAdapter();
							addHots();
						} else {
							addHots();
						}
					}
				}
				break;
			default:
				showEmptyView(1);
				break;
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	private Handler allHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			allGridView.onRefreshComplete();
			switch (msg.what) {
			case ALL_SUCCUSS:
				networkOK(1);
				mStatusList = (StatusList) msg.obj;
				if (mStatusList != null) {
					// Pages are appended here. refresh(1) nulls the list, so a pull-down starts
					// again from the first page.
					if (statusAllList == null) {
						statusAllList = new ArrayList<Status>();
					}
					statusAllList.addAll(mStatusList.getStatusList());
					if (statusAllList != null && statusAllList.size() >= 1) {
						if (allAdapter == null) {
							allAdapter = new GridViewAdapter(context);
							allAdapter.setData(statusAllList);
							allGridView.setAdapter(allAdapter);
						} else {
							allAdapter.setData(statusAllList);
							allAdapter.notifyDataSetChanged();
						}
						// With 45 or more accumulated items, the last id becomes the next page
						// cursor. With fewer, pull-up is switched off and only pull-down remains;
						// for example, a first reply of 30 statuses leaves the grid in
						// PULL_FROM_START mode.
						if(statusAllList.size() >=45){
							allStart = statusAllList.get(statusAllList.size()-1).getId();
						}else{
							allGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
				break;
			default:
				showEmptyView(1);
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler localHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			localGridView.onRefreshComplete();
			switch (msg.what) {
			case LOCAL_SUCCUSS:
				networkOK(2);
				localStatusList = (StatusList) msg.obj;
				if (statusLocalList == null) {
					statusLocalList = new ArrayList<Status>();
				}
				statusLocalList.addAll(localStatusList.getStatusList());
				if (statusLocalList != null && statusLocalList.size() >= 1) {
					if (localAdapter == null) {
						localAdapter = new GridViewAdapter(context);
						localAdapter.setData(statusLocalList);
						localGridView.setAdapter(localAdapter);
					} else {
						localAdapter.setData(statusLocalList);
						localAdapter.notifyDataSetChanged();
					}
					// The local cursor always moves to the last loaded id, and pull-up stays
					// enabled.
					startid = statusLocalList.get(statusLocalList.size() -1).getId();
				}
				break;
			default:
				showEmptyView(1);
				break;
			}
		}
	};

	/**
	 * Group clicks return true, so tapping a header does not collapse it; addInfo expands the
	 * groups.
	 */
	private void setAdapter() {
		areaAdapter = new SquareAreaListViewAdapter(context);
		area_listview.setAdapter(areaAdapter);
		setAreaData();
		area_listview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						return true;
					}
				});
	}

	/**
	 * Starts the adapter with new empty group and child lists and makes each static data list
	 * non-null.
	 */
	private void setAreaData() {
		groupArray = new ArrayList<ExpandableGroup>();
		childArray = new ArrayList<List<Object>>();
		if (nearbyHots == null) {
			nearbyHots = new ArrayList<Status>();
		}
		if (myAreaArray == null) {
			myAreaArray = new ArrayList<Area>();
		}
		if (nearbyAreaArray == null) {
			nearbyAreaArray = new ArrayList<Area>();
		}
		if (recommAreaArray == null) {
			recommAreaArray = new ArrayList<Area>();
		}
		areaAdapter.setData(groupArray, childArray);
	}

	private void addHots() {
		ExpandableGroup group0 = new ExpandableGroup();
		group0.setTitle(context.getResources().getString(R.string.nearby_area));
		addInfo(0, group0, nearbyHots);
	}

	private void addMyArea(List<Area> myListMore) {
		ExpandableGroup group1 = new ExpandableGroup();
		group1.setTitle(context.getResources().getString(R.string.my_area));
		addInfo(2, group1, myListMore);
	}

	private void addNearbyArea() {
		addInfo(1, null, nearbyAreaArray);
	}

	private void addRecommArea() {
		ExpandableGroup group3 = new ExpandableGroup();
		group3.setTitle(context.getResources().getString(R.string.recomm_area));
		addInfo(3, group3, recommAreaArray);
	}

	/**
	 * Inserts or replaces one group while keeping the order hots, nearby areas, my areas,
	 * recommended areas, using the adapter's four flags to know which groups are present. A null
	 * or empty child list changes nothing. The group and child lists are edited at the same index
	 * so they stay aligned.
	 */
	private void addInfo(int id, ExpandableGroup group, List childItem) {
		if (childItem != null && childItem.size() > 0) {
			int po = 0;
			switch (id) {
			case 0:
				po = 0;
				// Hots always sit at index 0, and an existing hots group is replaced.
				if (areaAdapter.isFirstHear()) {
					areaAdapter.getGroupArray().remove(po);
					areaAdapter.getChildArray().remove(po);
				}
				areaAdapter.setFirstHear(true);
				break;
			case 1:
				// Nearby areas follow hots when hots are present, otherwise they take index 0.
				if (areaAdapter.isFirstHear()) {
					po = 1;
				} else {
					po = 0;
				}
				if (areaAdapter.isSecondHear()) {
					areaAdapter.getGroupArray().remove(po);
					areaAdapter.getChildArray().remove(po);
				}
				areaAdapter.setSecondHear(true);
				break;
			case 2:
				// My areas sit just before recommended areas when those are present. With all four
				// groups the count is 4, so po starts at 3; the old my-areas group at index 2 is
				// removed and the new one goes in at 2.
				if (areaAdapter.isLastHear()) {
					po = areaAdapter.getGroupCount() - 1;
				} else {
					po = areaAdapter.getGroupCount();
				}
				if (areaAdapter.isThirdHear()) {
					areaAdapter.getGroupArray().remove(po - 1);
					areaAdapter.getChildArray().remove(po - 1);
					po = po - 1;
				}
				areaAdapter.setThirdHear(true);
				break;
			case 3:
				// Recommended areas always go last and replace any existing last group.
				po = areaAdapter.getGroupCount();
				if (areaAdapter.isLastHear()) {
					areaAdapter.getGroupArray().remove(po - 1);
					areaAdapter.getChildArray().remove(po - 1);
					po = po - 1;
				}
				areaAdapter.setLastHear(true);
				break;
			default:
				break;
			}
			areaAdapter.getGroupArray().add(po, group);
			areaAdapter.getChildArray().add(po, childItem);
			areaAdapter.notifyDataSetChanged();
			// Every group is expanded after each change.
			for (int i = 0; i < areaAdapter.getGroupCount(); i++) {
				area_listview.expandGroup(i);
			}
		}
	}

	/**
	 * Removes one group using the same index rules as addInfo and clears its flag. Nothing is
	 * removed when the adapter is not created yet or the group is absent.
	 */
	private void removeInfo(int id) {
		// 当所有数据listview中没有数据
		if (areaAdapter != null) {
			int po;
			switch (id) {
			case 0:
				po = 0;
				if (areaAdapter.isFirstHear()) {
					areaAdapter.getGroupArray().remove(po);
					areaAdapter.getChildArray().remove(po);
					areaAdapter.setFirstHear(false);
				}
				break;
			case 1:
				if (areaAdapter.isFirstHear()) {
					po = 1;
				} else {
					po = 0;
				}
				if (areaAdapter.isSecondHear()) {
					areaAdapter.getGroupArray().remove(po);
					areaAdapter.getChildArray().remove(po);
					areaAdapter.setSecondHear(false);
				}
				break;
			case 2:
				if (areaAdapter.isLastHear()) {
					po = areaAdapter.getGroupCount() - 1;
				} else {
					po = areaAdapter.getGroupCount();
				}
				if (areaAdapter.isThirdHear()) {
					areaAdapter.getGroupArray().remove(po - 1);
					areaAdapter.getChildArray().remove(po - 1);
					areaAdapter.setThirdHear(false);
				}
				break;
			case 3:
				po = areaAdapter.getGroupCount();
				if (areaAdapter.isLastHear()) {
					areaAdapter.getGroupArray().remove(po - 1);
					areaAdapter.getChildArray().remove(po - 1);
					areaAdapter.setLastHear(false);
				}
				break;
			default:
				break;
			}
			areaAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works like refresh but keeps the loaded data and cursors, so the next page follows the last
	 * one. Type 2 fetches with the stored coordinates instead of waiting for a new fix, and type 0
	 * only sets its flag.
	 */
	private boolean loadmore(int type) {
		boolean isRefresh = false;
		if (!CommonTool.isNetworkAvailable()) {
			CommonTool
					.showToast(
							context,
							context.getResources().getString(
									R.string.NETWORK_INVALID_ERROR));
			showEmptyView(0);
		} else {
			networkOK(type);
			refreshMap.put(type + "", true);
			if (type == 1) {
				refreshNoLocation();
			}
			if (type == 2) {
				refreshLocal();
			}
			isRefresh = true;
		}
		return isRefresh;
	}

	private void refreshNoLocation() {
		// Sends only when the flag is true and clears it right after, so one call to refresh or
		// loadmore sends one request. Asks for 99 statuses starting from allStart.
		if (refreshMap.containsKey("1") && refreshMap.get("1")) {
			ProtocolManager.getSquareHots(allHandler, ALL_SUCCUSS, latitude,
					longitude, allStart, 99);
			refreshMap.put("1", false);
		}
	}
	
	private void refreshLocal(){
		// Asks for 45 statuses starting from startid.
		if (refreshMap.containsKey("2") && refreshMap.get("2")) {
			ProtocolManager.getSquareLocalHots(localHandler, LOCAL_SUCCUSS, latitude,
					longitude, startid, 45);
			refreshMap.put("2", false);
		}
	}

	/**
	 * Runs only while key "0" is absent; refresh(0) adds that key when the network is available.
	 * initView must have run first.
	 */
	public void initNeabySquare() {
		if (!refreshMap.containsKey("0")) {
			if (refresh(0)) {
				loading(0);
			}
			area_square_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			area_square_listview
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ExpandableListView> refreshView) {
							refresh(0);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ExpandableListView> refreshView) {

						}
					});

			area_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Group 0 holds statuses only when hots are present, so the class check tells
					// a hot status apart from an area.
					if (groupPosition == 0 && areaAdapter.isFirstHear()
							&& areaAdapter.getChild(groupPosition, childPosition).getClass() == Status.class) {// 附近热点
						Intent intent = new Intent("com.garretix.area.nearby_detail");
						context.startActivity(intent);
					} else { // 我的、附近、推荐
						Area iArea = (Area) areaAdapter.getChild(groupPosition,
								childPosition);
						// Index 3 is where myListMore puts its more entry. Tapping it, when the
						// entry has no id and carries the more name, replaces the my-areas group
						// with the full list through addMyArea.
						if (childPosition == 3) {
							// 更多被点击，我的、附近的区域
							if (iArea.getId() == null && TextUtils.equals(iArea.getName(), context.getResources().getString(R.string.more))) {
								addMyArea(myAreaArray);
							} else {
								Intent intent = new Intent(
										"com.garretix.area.area_detail");
								intent.putExtra("area", iArea);
								context.startActivity(intent);
							}
						} else {
							Intent intent = new Intent("com.garretix.area.area_detail");
							intent.putExtra("area", iArea);
							context.startActivity(intent);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Runs only while key "1" is absent. After that, pull-down restarts the list and pull-up
	 * fetches the next page.
	 */
	public void initAllSquare() {
		if (!refreshMap.containsKey("1")) {
			if (refresh(1)) {
				loading(1);
			}
			allGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refresh(1);

				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadmore(1);
				}
			});

			allGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The clicked position indexes statusAllList, the same list the adapter was
					// given.
					Intent intent = new Intent("com.garretix.me.status_detail");
					intent.putExtra("status", (Serializable) statusAllList
							.get(position));
					context.startActivity(intent);
				}
			});
			allGridView.setEmptyView(ViewTool.initEmptyView(context,
					R.string.empty_status_square_all, R.drawable.icon_tip_empty));
		}
	}

	public void initLocal() {
		// Runs only while key "2" is absent. Pull-down waits for a new location fix, and pull-up
		// reuses the stored coordinates.
		if (!refreshMap.containsKey("2")) {
			if (refresh(2)) {
				loading(2);
			}
			localGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refresh(2);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					loadmore(2);
				}
			});

			localGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent("com.garretix.me.status_detail");
					intent.putExtra("status", (Serializable) statusLocalList
							.get(position));
					context.startActivity(intent);
				}
			});
		}
	}

	public void initTagSquare() {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Each fix stores the coordinates and then serves at most one pending tab. The area tab is
		// checked first, so when both are pending the local request waits for a later fix.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (refreshMap.containsKey("0") && refreshMap.get("0")) {
			if (isAreaFrist) {
				isAreaFrist = false;
				refreshAreaFrist();
			} else {
				refreshArea();
			}
		}else if(refreshMap.containsKey("2") && refreshMap.get("2")){
			refreshLocal();
		}
	}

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
	public void onClick(View v) {
		// Taps within 800 ms of the previous one are ignored.
		if (CommonTool.isFastDoubleClick(800L)) {
			return;
		} else {
			// Each tab's error layout also works as a retry button for that tab.
			switch (v.getId()) {
			case R.id.all_network_gone:
				if (refresh(1)) {
					loading(1);
				}
				break;
			case R.id.area_network_gone:
				if (refresh(0)) {
					loading(0);
				}
				break;
			case R.id.local_network_gone:
				if (refresh(2)) {
					loading(2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Used for both offline (id 0) and server errors (id 1). Stops every pull-to-refresh spinner,
	 * switches to the error layout only those tabs that have no data, and sets the message on all
	 * three layouts.
	 */
	private void showEmptyView(int id) {
		if (area_square_listview != null) {
			area_square_listview.onRefreshComplete();
		}
		if(allGridView != null){
			allGridView.onRefreshComplete();
		}
		if(localGridView != null){
			localGridView.onRefreshComplete();
		}
		setListViewGone();
		setNoListView(id);
	}

	private void setListViewGone() {
		// The area tab counts as empty when there is no group list or it holds no groups. With
		// groups present and a non-empty my-areas list, it keeps showing the list.
		if (groupArray == null || groupArray.isEmpty()) {
			areaNetworkGoneLayout.setVisibility(View.VISIBLE);
			area_square_listview.setVisibility(View.GONE);
			areaLoading.setVisibility(View.GONE);
		} else if (myAreaArray != null && !myAreaArray.isEmpty()) {
			networkOK(0);
		}
		if (statusAllList == null) {
			allNetworkGoneLayout.setVisibility(View.VISIBLE);
			allGridView.setVisibility(View.GONE);
			hotsLoading.setVisibility(View.GONE);
		}
		if(statusLocalList == null){
			localNetworkGoneLayout.setVisibility(View.VISIBLE);
			localGridView.setVisibility(View.GONE);
			localLoading.setVisibility(View.GONE);
		}
	}

	private void setNoListView(int id) {
		// Any id other than 1 shows the network-gone text.
		int imgId = R.drawable.refresh;
		int text = R.string.network_gone;
		if (id == 1) {
			text = R.string.empty_status_server_error;
		}
		allNetworkGoneTv.setText(text);
		allNetworkGoneIv.setImageResource(imgId);
		areaNetworkGoneTv.setText(text);
		areaNetworkGoneIv.setImageResource(imgId);
		localNetworkGoneTv.setText(text);
		localNetworkGoneIv.setImageResource(imgId);
	}

	/**
	 * Hides the spinner and error layout for one tab and shows its list; other type values do
	 * nothing.
	 */
	private void networkOK(int type) {
		switch (type) {
		case 0:
			areaLoading.setVisibility(View.GONE);
			areaNetworkGoneLayout.setVisibility(View.GONE);
			area_square_listview.setVisibility(View.VISIBLE);
			break;
		case 1:
			hotsLoading.setVisibility(View.GONE);
			allNetworkGoneLayout.setVisibility(View.GONE);
			allGridView.setVisibility(View.VISIBLE);
			break;
		case 2:
			localLoading.setVisibility(View.GONE);
			localNetworkGoneLayout.setVisibility(View.GONE);
			localGridView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void onPause() {
		// Passes the pause on to the location tool.
		locationTool.onPause();
	}

	/**
	 * 加载
	 * 
	 * @param type
	 */
	private void loading(int type) {
		// Shows only the tab's spinner and hides both its list and its error layout; the handlers
		// undo this through networkOK.
		if (type == 0) {
			areaLoading.setVisibility(View.VISIBLE);
			areaNetworkGoneLayout.setVisibility(View.GONE);
			area_square_listview.setVisibility(View.GONE);
		}
		if (type == 1) {
			hotsLoading.setVisibility(View.VISIBLE);
			allNetworkGoneLayout.setVisibility(View.GONE);
			allGridView.setVisibility(View.GONE);
		}
		if(type == 2 ){
			localLoading.setVisibility(View.VISIBLE);
			localNetworkGoneLayout.setVisibility(View.GONE);
			localGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化各页面的视图
	 */
	public void initView(View localView, View areaView, View allView) {
		// Each tab's views are looked up once, and later calls keep the first layouts. The error
		// layouts share ids for their icon and text, so each lookup searches inside its own
		// layout.
		if (localGridView == null) {
			localLayout = localView;
			localGridView = (PullToRefreshGridView) localLayout
					.findViewById(R.id.square_local_pull_refresh_grid);
			localGridView.setPullToRefreshOverScrollEnabled(false);
			localNetworkGoneLayout = localLayout.findViewById(R.id.local_network_gone);
			localNetworkGoneIv = (ImageView) localNetworkGoneLayout
					.findViewById(R.id.network_gone_iv);
			localNetworkGoneTv = (TextView) localNetworkGoneLayout
					.findViewById(R.id.network_gone_tv);
			// The local grid's empty view is set here, while the all grid's empty view is set in
			// initAllSquare.
			localGridView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_status_square_nearly, R.drawable.icon_tip_empty));
			localNetworkGoneLayout.setOnClickListener(this);
			localLoading = localLayout.findViewById(R.id.square_local_loading);
		}
		if (allGridView == null) {
			allLayout = allView;
			allGridView = (PullToRefreshGridView) allLayout
					.findViewById(R.id.square_all_pull_refresh_grid);
			allGridView.setPullToRefreshOverScrollEnabled(false);
			allNetworkGoneLayout = allLayout.findViewById(R.id.all_network_gone);
			allNetworkGoneIv = (ImageView) allNetworkGoneLayout
					.findViewById(R.id.network_gone_iv);
			allNetworkGoneTv = (TextView) allNetworkGoneLayout
					.findViewById(R.id.network_gone_tv);
			allNetworkGoneLayout.setOnClickListener(this);
			hotsLoading = allLayout.findViewById(R.id.square_all_loading);
		}
		if (areaLayout == null) {
			areaLayout = areaView;
			area_square_listview = (PullToRefreshExpandableListView) areaLayout
					.findViewById(R.id.area_square_listview);
			area_square_listview.setPullToRefreshOverScrollEnabled(false);
			area_listview = area_square_listview.getRefreshableView();
			areaNetworkGoneLayout = areaLayout.findViewById(R.id.area_network_gone);
			areaNetworkGoneIv = (ImageView) areaNetworkGoneLayout
					.findViewById(R.id.network_gone_iv);
			areaNetworkGoneTv = (TextView) areaNetworkGoneLayout
					.findViewById(R.id.network_gone_tv);
			areaNetworkGoneLayout.setOnClickListener(this);
			areaLoading = areaLayout.findViewById(R.id.square_area_loading);
		}
		// refreshMap is created here, so initView must run before any init or refresh method.
		if (refreshMap == null) {
			refreshMap = new HashMap<String, Boolean>();
		}
	}

}
