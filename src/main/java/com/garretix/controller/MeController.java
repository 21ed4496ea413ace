/*
 * Drives the current user's profile screen: a header with avatar, name, sex icon, counts and
 * brief, above a pull-to-refresh list of that user's statuses shown either as a list or as a grid.
 * initView must run first to bind the views and click listeners. initMe then draws the cached user
 * and calls refresh, which asks ProtocolManager for the profile and the first page of statuses.
 * Replies arrive on the shared handler, which stores the user, fills or extends both adapters from
 * the same pages, and keeps startid as the paging cursor. setData registers the pull listener:
 * pulling down calls refresh and pulling up calls loadMore.
 */
package com.garretix.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.adapter.ProfileGridAdapter;
import com.garretix.adapter.ProfileNoStatusAdapter;
import com.garretix.adapter.StatusAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.entity.User;
import com.garretix.entity.UserCounts;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MeController implements View.OnClickListener {

	/**
	 * Request codes handed to ProtocolManager and returned as msg.what, so the handler can tell a
	 * profile reply from a status page reply.
	 */
	private static final int USER_PROFILE   = 0x11111;
	private static final int STATUS_TIMELINE  = 0x11112;
	private ListView infoListview;
	private double latitude;
	private double longitude;
	private CircleImageView avatar;
	private Activity context;
	private StatusAdapter listviewAdapter;
	private ProfileGridAdapter gridAdapter;
	private PullToRefreshListView ptrl;
	private TextView tvBrief;
	private TextView title,tvNotes,tvZan,tvFollow,tvFollowMe;
	private String userId;
	private User userMe;
	/**
	 * Id of the last status in the latest full page, which loadMore sends as its cursor; refresh
	 * resets it to "" to start from the top.
	 */
	private String startid;
	/**
	 * Chooses the adapter the list shows when a first page arrives and when a sort button is
	 * tapped: true for listviewAdapter, false for gridAdapter.
	 */
	private boolean isSortTime;
	private List<Status> statusList;
	private TextView btnEditInfo;
	private LinearLayout btn_likes,btn_follower;
	private RelativeLayout btnSort,btnSortTime,btnSortImage;
	private ImageView RBSortTime ,RBSortImage;
	private int statusCount;
	private WeiboShare weboShare;
	private View loadingView;
	private ImageView ivSex;
	
	public MeController(Context context,WeiboShare weboShare) {
		this.context = (Activity) context;
		this.weboShare = weboShare;
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_PROFILE:
				User user = (User)msg.obj;
				// A null profile reply leaves the current user and the header unchanged.
				if (user != null) {
					userMe = user;
					SysConfigTool.saveUser(userMe);
					setData(userMe);
				}
				break;
			case STATUS_TIMELINE:
				// The spinner and loading view are cleared before the null check, so a failed page
				// still ends the refresh.
				ptrl.onRefreshComplete();
				loadingView.setVisibility(View.GONE);
				StatusList statuslist = (StatusList)msg.obj;
				if (statuslist == null) {
					// The placeholder is shown only if nothing has been shown yet; statuses
					// already on screen stay after a failed load-more.
					if (listviewAdapter == null) {
						emptyAdapter();
					}
					break;
				}
				List<Status> page = statuslist.getStatusList();
				statusCount = statuslist.getCount();
				// A null listviewAdapter means refresh has just run, so this page rebuilds both
				// adapters and statusList points to it; any later page is appended to both
				// adapters, which keeps the list and grid views in step.
				if (listviewAdapter == null) {
					statusList = page;
					listviewAdapter = new StatusAdapter(context,weboShare,infoListview);
					listviewAdapter.setIsBad(true);
					listviewAdapter.setIsMeBad(true);
					listviewAdapter.setData(statusList);
					gridAdapter = new ProfileGridAdapter(context);
					gridAdapter.setData(statusList);
					if (isSortTime) {
						infoListview.setAdapter(listviewAdapter);
					} else {
						infoListview.setAdapter(gridAdapter);
					}
				}else {
					listviewAdapter.addData(page);
					listviewAdapter.notifyDataSetChanged();
					gridAdapter.addData(page);
					gridAdapter.notifyDataSetChanged();
				}
				// a full page means there may be more to load
				if ((statusCount >= page.size()) && (page.size() == 15)) {
					// For example, with count 40 and a page of 15, startid becomes the id of the
					// 15th status, and the next pull-up asks for statuses after it.
					startid = page.get(page.size()-1).getId();
				}else {
					// A short page, such as 9 statuses, or a count below the page size, limits
					// pulling to the top, so pull-up stops until refresh sets the mode back to
					// BOTH.
					ptrl.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
				}
				break;

			// Any other reply code also ends the refresh; the empty placeholder appears only if no
			// page has ever loaded.
			default:
				ptrl.onRefreshComplete();
				loadingView.setVisibility(View.GONE);
				if (statusList == null) {
					if (listviewAdapter == null) {
						emptyAdapter();
					}
				}
				break;
			}
		}
	};

	/**
	 * Replaces the statuses with a single placeholder row showing the empty-status text and icon.
	 */
	private void emptyAdapter() {
		ProfileNoStatusAdapter pnsa = new ProfileNoStatusAdapter(context);
		pnsa.setData(R.string.empty_me_status, R.drawable.icon_tip_empty);
		infoListview.setAdapter(pnsa);
	}
	/**
	 * Initial the Me view
	 */
	public void initMe() {
		isSortTime = true;
		userMe = SysConfigTool.getUser();
		setData(userMe);
		refresh();
	}

	public void scrollToTop(){
		// Does nothing before initView or while no statuses are loaded.
		if (ptrl != null) {
			if (statusList != null && statusList.size() > 0) {
				ptrl.getRefreshableView().setSelection(0);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// A tap within 800 ms of the previous one, as judged by CommonTool, is ignored.
		if(!CommonTool.isFastDoubleClick(800L)){
			switch (v.getId()) {
			case R.id.iv_header:
				// The full-size image view opens only when the user has an avatar.
				if (!TextUtils.isEmpty(userMe.getAvatar())) {
					Intent intent2 = new Intent("com.garretix.chat.big_image");
					intent2.putExtra("image", userMe.getAvatar());
					context.startActivity(intent2);
				}
				break;
			case R.id.btn_likes://like
				// Both relation-list screens use the same action and the user's id, and differ
				// only in the type extra.
				Intent intentFollow = new Intent("com.garretix.local.main.user_relstat_list");
				intentFollow.putExtra("id",userId);
				intentFollow.putExtra("type", 135443);
				context.startActivity(intentFollow);
				break;
			case R.id.btn_follower://follower
				Intent intentFollowed = new Intent("com.garretix.local.main.user_relstat_list");
				intentFollowed.putExtra("id",userId);
				intentFollowed.putExtra("type", 135442);
				context.startActivity(intentFollowed);
				break;
			case R.id.btnEditInfo:
				Intent intent = new Intent("com.garretix.setting.editpersonalinfo");
				context.startActivity(intent);
				break;
			// The sort buttons swap the check icons and put a different adapter on the same
			// ListView. With no statuses, the placeholder is shown instead. Time mode restores the
			// 1px divider that image mode removes.
			case R.id.btnSortTime:
				isSortTime = true;
				RBSortTime.setBackgroundResource(R.drawable.bendi_sort_time_checked);
				RBSortImage.setBackgroundResource(R.drawable.bendi_sort_image_unchecked);
				if (statusList == null || statusList.isEmpty()) {
					emptyAdapter();
					break;
				}
				infoListview.setDivider(context.getResources().getDrawable(R.color.bendi_user_info_listview_divider));
				infoListview.setDividerHeight(1);
				infoListview.setAdapter(listviewAdapter);
				break;
			case R.id.btnSortImage:
				isSortTime = false;
				RBSortTime.setBackgroundResource(R.drawable.bendi_sort_time_unchecked);
				RBSortImage.setBackgroundResource(R.drawable.bendi_sort_image_checked);
				if (statusList == null || statusList.isEmpty()) {
					emptyAdapter();
					break;
				}
				infoListview.setDivider(null);
				infoListview.setAdapter(gridAdapter);
				break;
			case R.id.btnSort:
				// The map screen opens only once statuses have loaded.
				if(statusList == null || statusList.isEmpty() || statusList.equals("null")){
					break;
				}
				Intent intentMap = new Intent("com.garretix.main.map_scence");
				intentMap.putExtra("user", SysConfigTool.getUser());
				context.startActivity(intentMap);
				break;
			default:
				break;
			}
		}
	}

	private void getUserInfo() {
		// The profile is requested only when a user is known, either cached or loaded; the reply
		// comes back as USER_PROFILE.
		if (userMe != null) {
			ProtocolManager.getUserProfile(handler, USER_PROFILE, userId);
		}
	}
	private void getStatus(double latitude, double longitude) {
		// Asks for up to 15 statuses after startid near the given coordinates; the handler checks
		// a page against the same size of 15.
		ProtocolManager.getStatusTimeLine(handler, STATUS_TIMELINE, userId,latitude, longitude, 1, startid, 0, 15);
	}
	private void refresh() {
		// Clearing both adapters makes the handler treat the next page as a first page and
		// rebuild. Setting the mode to BOTH turns pull-up back on after a short page disabled it.
		listviewAdapter = null;
		gridAdapter = null;
		startid = "";
		ptrl.setMode(PullToRefreshBase.Mode.BOTH);
		getUserInfo();
		// Without a location fix, the coordinates from the last refresh are kept; they stay 0 if
		// there has never been one.
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		getStatus(latitude, longitude);
	}
	private void loadMore() {
		// Sends the same request as getStatus, using the coordinates saved by the last refresh and
		// the current startid; the handler appends the reply.
		ProtocolManager.getStatusTimeLine(handler, STATUS_TIMELINE, userId,latitude, longitude, 1, startid, 0, 15);
	}
	/**
	 * List header and title
	 * 
	 * @param user 
	 */
	public void setData(User user){
		if (user != null) {
			// userId is read from userMe, which initMe and the handler set just before calling
			// this method.
			userId = userMe.getUid();
			ImageLoaderTool.display(avatar, user.getAvatar(), R.drawable.add_head_icon_man, "_middle", null); // avatar
			title.setText(user.getName());
			// Sex 0 shows the male icon and 1 the female icon; any other value leaves the icon as
			// it was.
			if (user.getSex() == 0) {
				ivSex.setImageResource(R.drawable.male_indicators);
			}else if (user.getSex() == 1) {
				ivSex.setImageResource(R.drawable.female_indicators);
			}
			UserCounts userCounts = user.getUserCounts();
			tvNotes.setText(userCounts.getStatuses()+"");
			tvZan.setText(userCounts.getPraises()+"");
			tvFollow.setText(userCounts.getFollows()+"");
			tvFollowMe.setText(userCounts.getFans()+"");
			String mind = user.getMind();
			if (!TextUtils.isEmpty(mind)) {
				tvBrief.setVisibility(View.VISIBLE);
				tvBrief.setText(mind);
			}else{
				tvBrief.setVisibility(View.GONE);
			}
			
			// A new listener is set on every call and replaces the previous one.
			ptrl.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					refresh();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadMore();
				}
			});
		}

	}

	/**
	 * Must run before initMe, refresh or any handler reply, since those use ptrl, infoListview and
	 * loadingView.
	 */
	public void initView(View fragmentLayout, View headerView) {
		ptrl = (PullToRefreshListView)fragmentLayout.findViewById(R.id.me_fragment_ptrl);
		ptrl.setPullToRefreshOverScrollEnabled(false); 
		title = (TextView)fragmentLayout.findViewById(R.id.me_fragment_title_title);
		ivSex = (ImageView)fragmentLayout.findViewById(R.id.ivSex);
		loadingView = fragmentLayout.findViewById(R.id.me_fragment_loading);
		
		avatar = (CircleImageView)headerView.findViewById(R.id.iv_header);
		tvNotes = (TextView)headerView.findViewById(R.id.tvNotes);
		tvZan = (TextView)headerView.findViewById(R.id.tvZan);
		tvFollow = (TextView)headerView.findViewById(R.id.tvFollow);
		tvFollowMe = (TextView)headerView.findViewById(R.id.tvFollowMe);
		btnEditInfo = (TextView)headerView.findViewById(R.id.btnEditInfo);
		tvBrief = (TextView)headerView.findViewById(R.id.tvBrief);
		RBSortTime = (ImageView)headerView.findViewById(R.id.RBSortTime);
		RBSortImage = (ImageView)headerView.findViewById(R.id.RBSortImage);
		btnSortTime = (RelativeLayout) headerView.findViewById(R.id.btnSortTime);
		btnSortImage = (RelativeLayout) headerView.findViewById(R.id.btnSortImage);
		btnSort = (RelativeLayout) headerView.findViewById(R.id.btnSort);
		btn_likes =  (LinearLayout)headerView.findViewById(R.id.btn_likes);
		btn_follower = (LinearLayout)headerView.findViewById(R.id.btn_follower);
		
		infoListview = ptrl.getRefreshableView();
		infoListview.setAdapter(listviewAdapter);
		// The profile header is added as a list header, so it scrolls together with the statuses.
		infoListview.addHeaderView(headerView);
		
		btn_likes.setOnClickListener(this);
		btn_follower.setOnClickListener(this);
		btnEditInfo.setOnClickListener(this);
		btnSortTime.setOnClickListener(this);
		btnSortImage.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		avatar.setOnClickListener(this);
	}

}
