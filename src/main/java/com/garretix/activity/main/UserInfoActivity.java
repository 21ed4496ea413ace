/*
 * Shows one user's profile: a header with avatar, counts, bio and relationship buttons, above a
 * pull-to-refresh list of that user's statuses that can switch between a list adapter and a grid
 * adapter. The user comes from the intent as a User object, a bare id, or a name to look up.
 * refresh() asks for the profile and the first status page, and every server reply comes back
 * through the shared handler, routed by message code. The handler fills the header through
 * setData, builds or appends to both adapters and records startid for paging. Follow and block
 * actions send requests whose replies update the button label and the user's relstat; intentUserId
 * is passed to every id-based request.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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

public class UserInfoActivity extends BaseActivity {

	/**
	 * Message codes handed to each ProtocolManager request so the handler can tell the replies
	 * apart.
	 */
	private static final int USER_PROFILE = 69905;
	private static final int STATUS_TIMELINE = 69906;
	
	/** 关注成功 */
	private final static int followed_SUCCUSS = 69908;
	/** 取消关注成功 */
	private final static int unfollow_SUCCUSS = 69909;
	/** 互关成功 */
	private final static int mutual_SUCCUSS = 69910;
	/** 粉丝成功 */
	private final static int followme_SUCCUSS = 69911;
	/** 移除黑名单 */
	private final static int block_SUCCUSS = 69912;

	/**
	 * Doubles as the handler code for "no network" and as the last argument of every timeline
	 * request.
	 */
	private static final int REFRSH = 15;
	private PullToRefreshListView pullToRefreshListView;
	private ListView infoListview;// 个人主页列表
	private ProfileGridAdapter gridAdapter;
	private StatusAdapter listviewAdapter;
	private View headerView;// header视图
	private View mLoadingView;// 个人图文界面loading
	private ImageView user_info_ivSex;
	private TextView user_info_title_title;
	private CircleImageView avatar;
	private TextView btnEditInfo, btnFollowTick, button_sendmsg, tvBrief,
			tvNotes, tvZan, tvFollow, tvFollowMe;
	private LinearLayout btnFollow, btn_likes, btn_follower;
	private RelativeLayout btnSort, btnSortTime, btnSortImage;
	private ImageView RBSortTime, RBSortImage, user_info_title_setting;
	private ImageButton user_info_title_back;
	private User intentUser;// 通过intent传入或从服务器获取的用户
	private String intentUserId;// 当前显示用户的id
	private List<Status> statusList;

	private boolean isMe = false;// 是不是本人的动态
	/**
	 * Id of the last status of the latest full page, sent to fetch the next page; refresh resets
	 * it to empty so the first page is fetched.
	 */
	private String startid;
	/**
	 * Relationship status copied from the shown user in setData.
	 */
	private int type;
	/**
	 * True while the time-ordered list is shown, false for the image grid; decides which adapter a
	 * fresh timeline reply installs.
	 */
	private boolean isStatusTimeline;
	/**
	 * The intent's "type" extra, -1 when absent.
	 */
	private int remindType;
	/**
	 * Keep their previous values (0 at first) when no location fix exists, and are reused by
	 * loadMore.
	 */
	private double longitude, latitude;

	private WeiboShare weboShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		init();		
		
		weboShare= new WeiboShare(context);
		// On recreation the launch intent is handed to the Weibo share API so a pending share
		// result is processed.
		if(savedInstanceState != null){
			weboShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), weboShare);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Picks the user source: name lookup, a serialized User (header drawn at once, then
		// refreshed from the server), or a bare id (header filled only when the profile reply
		// arrives).
		initView();
		remindType = getIntent().getIntExtra("type", -1);
		isStatusTimeline = true;
		
		// 1118481: 通过用户名打开（提醒）
		if(remindType == 1118481){
			String intentName = getIntent().getStringExtra("name");
			getRemindUserInfo(intentName);
		}else{
			intentUser = (User) getIntent().getSerializableExtra("user");
			if (intentUser != null) {
				setData(intentUser);
				refresh();
			} else {
				intentUserId = getIntent().getStringExtra("userid");
				refresh();
			}
		}	
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		ProtocolManager.getUserProfile(handler, USER_PROFILE, intentUserId);
	}
	
	/**
	 * Replies with the same USER_PROFILE code as the id lookup, so the handler tells the two apart
	 * by remindType and whether intentUserId is set yet.
	 */
	private void getRemindUserInfo(String intentName){
		ProtocolManager.getUserProfileName(handler, USER_PROFILE, intentName);
	}

	/**
	 * Stores the current fix so later loadMore calls send the same coordinates.
	 */
	private void getStatus() {
		if(AmapLocationTool.location !=null){
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();				
		}
		ProtocolManager.getStatusTimeLine(handler, STATUS_TIMELINE, intentUserId,
				latitude, longitude, 1, startid, 0, REFRSH);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Without network the REFRSH message shows a toast and the empty view. Otherwise nulling
		// both adapters makes the next timeline reply build new ones instead of appending, and
		// Mode.BOTH re-enables pull-up after a short page switched it off.
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
		} else {
			listviewAdapter = null;
			gridAdapter = null;
			startid = "";
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			
			getUserInfo();
			getStatus();
		}
	}

	private void loadMore() {
		// Sends the startid left by the previous full page, so each call fetches the page after
		// it.
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
		} else {
			ProtocolManager.getStatusTimeLine(handler, STATUS_TIMELINE, intentUserId,
					latitude, longitude, 1, startid, 0, REFRSH);
		}
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.me_fragment_info_layout, null);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.user_info_ptrlistview);
		infoListview = pullToRefreshListView.getRefreshableView();
		user_info_title_title = (TextView) findViewById(R.id.user_info_title_title);
		user_info_ivSex = (ImageView) findViewById(R.id.user_info_ivSex);
		user_info_title_back = (ImageButton) findViewById(R.id.user_info_title_back);
		user_info_title_back.setOnClickListener(this);
		user_info_title_setting = (ImageView) findViewById(R.id.user_info_title_setting);
		avatar = (CircleImageView) headerView.findViewById(R.id.iv_header);
		tvNotes = (TextView) headerView.findViewById(R.id.tvNotes);
		tvZan = (TextView) headerView.findViewById(R.id.tvZan);
		tvFollow = (TextView) headerView.findViewById(R.id.tvFollow);
		tvFollowMe = (TextView) headerView.findViewById(R.id.tvFollowMe);
		btn_likes =(LinearLayout) headerView.findViewById(R.id.btn_likes);
		btn_follower =(LinearLayout) headerView.findViewById(R.id.btn_follower);
		btnEditInfo = (TextView) headerView.findViewById(R.id.btnEditInfo);
		btnFollowTick = (TextView) headerView.findViewById(R.id.btnFollowTick);
		button_sendmsg = (TextView) headerView.findViewById(R.id.button_sendmsg);
		btnFollow = (LinearLayout) headerView.findViewById(R.id.btnFollow);
		tvBrief = (TextView) headerView.findViewById(R.id.tvBrief);
		RBSortTime = (ImageView) headerView.findViewById(R.id.RBSortTime);
		RBSortImage = (ImageView) headerView.findViewById(R.id.RBSortImage);
		btnSortTime = (RelativeLayout) headerView
				.findViewById(R.id.btnSortTime);
		btnSortImage = (RelativeLayout) headerView
				.findViewById(R.id.btnSortImage);
		btnSort = (RelativeLayout) headerView.findViewById(R.id.btnSort);		
		// The header must be added before setAdapter for ListView on older Android versions.
		infoListview.addHeaderView(headerView);
		listviewAdapter = new StatusAdapter(context,weboShare,infoListview);
		if (isMe) {
			listviewAdapter.setIsBad(true);
			listviewAdapter.setIsMeBad(true);
		}
		infoListview.setAdapter(listviewAdapter);
		btnEditInfo.setOnClickListener(this);
		btnSortTime.setOnClickListener(this);
		btnSortImage.setOnClickListener(this);
		btnSort.setOnClickListener(this);
		user_info_title_setting.setOnClickListener(this);
		btnFollowTick.setOnClickListener(this);
		button_sendmsg.setOnClickListener(this);
		avatar.setOnClickListener(this);
		mLoadingView = findViewById(R.id.user_info_loading);
	}

	/**
	 * 更新数据
	 * 
	 * @param user
	 */
	public void setData(User user) {
		intentUserId = user.getUid();
		// isMe is only ever set to true here, never cleared.
		if((SysConfigTool.getUser() != null)&&(TextUtils.equals(user.getUid(), SysConfigTool.getUser().getUid())))
			isMe = true;
		if (isMe) {
			btn_likes.setVisibility(View.VISIBLE);
			btn_follower.setVisibility(View.VISIBLE);
			user_info_title_setting.setImageResource(R.drawable.bendi_setting);
		} else {
			btn_likes.setVisibility(View.GONE);
			btn_follower.setVisibility(View.GONE);
			user_info_title_setting.setImageResource(R.drawable.block_normal);
		}
		ImageLoaderTool.display(avatar, user.getAvatar(),
				R.drawable.avatar_default, "_middle", null);
		user_info_title_title.setText(user.getName());
		// Sex 0 shows the male indicator; any other value shows the female one.
		if (user.getSex() == 0) {
			user_info_ivSex.setImageResource(R.drawable.male_indicators);
		} else {
			user_info_ivSex.setImageResource(R.drawable.female_indicators);
		}
		UserCounts userCounts = user.getUserCounts();
		if (userCounts != null) {
			tvNotes.setText(userCounts.getStatuses() + "");
			tvZan.setText(userCounts.getPraises() + "");
			// Follow and fan counts are filled only on the own profile; for others their panels
			// are hidden above.
			if (isMe) {
				tvFollow.setText(userCounts.getFollows() + "");
				tvFollowMe.setText(userCounts.getFans() + "");
			}
		}
		// 备注
		String mind = user.getMind();
		if (!TextUtils.isEmpty(mind)) {
			tvBrief.setVisibility(View.VISIBLE);
			tvBrief.setText(mind);
		} else {
			tvBrief.setVisibility(View.GONE);
		}
		if (isMe) {
			btnEditInfo.setVisibility(View.VISIBLE);
			btnFollow.setVisibility(View.GONE);
			btnEditInfo.setText(getResources().getString(
					R.string.edit_personal_information));
		} else {
			// Relstat picks the header buttons: 0 to 3 and 5 show the follow button with a
			// matching label, 4 and 6 show a gray lift-block button, and any other value leaves
			// the buttons as they were.
			type = user.getRelstat();
			switch (type) {
			case 0: // 未关注
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.follow0));
				break;
			case 1:
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.followed));
				break;
			case 2:
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.follow_me));
				break;
			case 3:
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.mutual_follow));
				break;
			case 4:
				btnEditInfo.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
				btnEditInfo.setText(getResources().getString(R.string.lift_block));
				btnEditInfo.setBackgroundColor(getResources().getColor(R.color.bendi_gray_bg_dark));
				break;
			case 5:
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources()
						.getString(R.string.follow0));
				button_sendmsg.setVisibility(View.GONE);
				break;
			case 6:
				btnEditInfo.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
				btnEditInfo.setText(getResources().getString(
						R.string.lift_block));
				btnEditInfo.setBackgroundColor(getResources().getColor(R.color.bendi_gray_bg_dark));
				break;
			}
			// A stranger value of 0 hides the send-message button whatever the relstat.
			if(user.getStranger() == 0)
				button_sendmsg.setVisibility(View.GONE);
		}
		
		// Set on every setData call; until the first setData, pull gestures have no listener.
		// Pull-down reloads everything, pull-up fetches the next page.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});		
	}
		
	@Override
	public void onClick(View v) {
		// Taps that CommonTool judges too fast within its 800 ms window are ignored.
		if (CommonTool.isFastDoubleClick(800L))
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_header:
			if (intentUser != null && !TextUtils.isEmpty(intentUser.getAvatar())) {
				intent = new Intent("com.garretix.chat.big_image");
				intent.putExtra("image", intentUser.getAvatar());
				startActivity(intent);
			}
			break;
		case R.id.btnEditInfo:
			// For other users this button is shown only in the lift-block state, so a tap removes
			// the block and the reply arrives as block_SUCCUSS.
			if (isMe) {
				intent = new Intent("com.garretix.setting.editpersonalinfo");
				context.startActivity(intent);
			} else {
				showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_block_delete));
				ProtocolManager.getUserBlockDelete(handler, block_SUCCUSS, intentUserId);

			}
			break;
		case R.id.btnFollowTick:// 点击关注
			// Acts only for relstat 0 to 3; other values send nothing.
			typeOnclicker(intentUser.getRelstat());
			break;
		case R.id.button_sendmsg:
			Intent i = new Intent("com.garretix.chating");
			i.putExtra("user", intentUser);
			startActivity(i);
			break;
		case R.id.btnSortTime:
			// Switching order only swaps which existing adapter is shown; no request is made.
			isStatusTimeline = true;
			RBSortTime
					.setBackgroundResource(R.drawable.bendi_sort_time_checked);
			RBSortImage
					.setBackgroundResource(R.drawable.bendi_sort_image_unchecked);
			if (statusList != null && !statusList.isEmpty()) {
				infoListview.setDivider(getResources().getDrawable(R.color.bendi_user_info_listview_divider));
				infoListview.setDividerHeight(1);
				infoListview.setAdapter(listviewAdapter);
			} else {
				emptyAdapter();
			}			
			break;
		case R.id.btnSortImage:
			isStatusTimeline = false;
			RBSortTime
					.setBackgroundResource(R.drawable.bendi_sort_time_unchecked);
			RBSortImage
					.setBackgroundResource(R.drawable.bendi_sort_image_checked);
			if (statusList != null && !statusList.isEmpty()) {
				infoListview.setDivider(null);
				infoListview.setAdapter(gridAdapter);
			} else {
				emptyAdapter();
			}			
			break;
		case R.id.btnSort:// 位置线索
			// The map opens only when statuses are loaded and a User object is held.
			if (statusList != null && !statusList.isEmpty()
					&& !statusList.equals("null") && intentUser != null) {
				Intent intentMap = new Intent("com.garretix.main.map_scence");
				intentMap.putExtra("user", intentUser);
				context.startActivity(intentMap);
			}
			break;
		case R.id.user_info_title_back:
			finish();
			break;
		case R.id.user_info_title_setting:
			if (isMe) {
				intent = new Intent("com.garretix.me.setting");
				startActivity(intent);
			} else if (intentUser != null) {
				intent =  new Intent("com.garretix.local.main.other_user_setting");
				intent.putExtra("user", intentUser);	
				startActivityForResult(intent, 1);	
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Last unrecognised reply code; emptyAdapter uses it to choose the empty text, 50001 selecting
	 * the right_view string.
	 */
	private int msgWhat = 0;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * runs replies there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy clears context, so replies that arrive after destruction are dropped here.
			if (context == null)
				return;

			// Runs for every reply, follow and block replies included, so any pull animation
			// always stops.
			pullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			case REFRSH:
				mLoadingView.setVisibility(View.GONE);
				dismissLoading();
				String toast = context.getResources().getString(
						R.string.NETWORK_INVALID_ERROR);
				CommonTool.showToast(context, toast);
				emptyAdapter();
				break;
			case USER_PROFILE:
				User profile = (User) msg.obj;
				if(profile == null){
					// A missing profile closes the screen only on the name path. Otherwise the
					// current header and user stay.
					if(remindType == 1118481){
						CommonTool.showToast(context, getResources().getString(R.string.empty_search));
						finish();
					}
				}else{
					// Only the name lookup's first reply fetches the statuses; a refresh fetches
					// its own.
					boolean firstByName = remindType == 1118481 && intentUserId == null;
					// The flag above is read before setData, which assigns intentUserId and would
					// otherwise hide the first-reply case.
					intentUser = profile;
					setData(intentUser);
					if(firstByName)
						getStatus();
				}				
				break;
			case STATUS_TIMELINE:
				mLoadingView.setVisibility(View.GONE);
				dismissLoading();
				StatusList statusList1 = (StatusList) msg.obj;
				// A failed reply shows the empty view only if nothing is loaded yet; a failed
				// load-more keeps the current items.
				if (statusList1 == null) {
					if (statusList == null || statusList.isEmpty()) {
						msgWhat = 0;
						emptyAdapter();
					}
				} else {
					// statusList now holds only this page, not everything shown so far.
					statusList = statusList1.getStatusList();
					// Both adapters exist only after an earlier reply since the last refresh, so
					// this branch appends the next page; otherwise the first page builds fresh
					// adapters.
					if (listviewAdapter != null && gridAdapter != null){
						gridAdapter.addData(statusList);
						listviewAdapter.addData(statusList);
						listviewAdapter.notifyDataSetChanged();
						gridAdapter.notifyDataSetChanged();
					}						
					else {
						listviewAdapter = new StatusAdapter(context, weboShare, infoListview);
						if (isMe) {
							listviewAdapter.setIsBad(true);
							listviewAdapter.setIsMeBad(true);
						}
						listviewAdapter.setData(statusList);
						
						gridAdapter = new ProfileGridAdapter(context);
						gridAdapter.setData(statusList);
						if (isStatusTimeline)
							infoListview.setAdapter(listviewAdapter);
						else
							infoListview.setAdapter(gridAdapter);
					}
					
					// 满一页则记录最后一条的id，用于加载更多
					if (statusList.size() >= 15)
						startid = statusList.get(statusList.size() - 1).getId();
					else{
						// Example: a page of 9 switches to pull-from-start only, so pull-up can't
						// call loadMore until refresh restores Mode.BOTH.
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				break;
			// Follow replies update the label and relstat locally without refetching the profile,
			// matching typeOnclicker: 0 becomes 1, 1 becomes 0, 2 becomes 3, 3 becomes 2.
			case followed_SUCCUSS:
				dismissLoading();
				btnFollowTick.setText(getResources().getString(
						R.string.followed));
				intentUser.setRelstat(1);
				break;
			case unfollow_SUCCUSS:
				dismissLoading();
				btnFollowTick.setText(getResources()
						.getString(R.string.follow));
				intentUser.setRelstat(0);
				break;
			case mutual_SUCCUSS:
				dismissLoading();
				btnFollowTick.setText(getResources().getString(
						R.string.mutual_follow));
				intentUser.setRelstat(3);
				break;
			case followme_SUCCUSS:
				dismissLoading();
				btnFollowTick.setText(getResources().getString(
						R.string.follow_me));
				intentUser.setRelstat(2);
				break;
			case block_SUCCUSS:
				dismissLoading();
				// The new relstat is taken from the reply's arg1 rather than fixed here.
				int resltat = msg.arg1;
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.follow));
				intentUser.setRelstat(resltat);
				break;
			default:
				// Any other code, such as an error, shows the empty view only if no adapters exist
				// yet, so an error during load-more keeps the list.
				dismissLoading();
				mLoadingView.setVisibility(View.GONE);
				if (listviewAdapter == null || gridAdapter == null){
					msgWhat = msg.what;
					emptyAdapter();
				}					
				break;
			}
		}
	};

	private void emptyAdapter() {
		// Clearing statusList also makes the sort and map buttons treat the user as having no
		// statuses until the next reply.
		if (statusList != null) {
			statusList.clear();
		}
		ProfileNoStatusAdapter pnsa = new ProfileNoStatusAdapter(context);
		if (isMe) {
			pnsa.setData(R.string.empty_me_status, R.drawable.icon_tip_empty);
		} else {
			if(msgWhat == 50001)
				pnsa.setData(R.string.right_view, R.drawable.icon_tip_empty);
			else
				pnsa.setData(R.string.empty_other_status, R.drawable.icon_tip_empty);
		}
		infoListview.setAdapter(pnsa);
	}

	/**
	 * 根据当前关系关注或取消关注
	 * 
	 * @param type
	 */
	private void typeOnclicker(int type) {
		// Example: relstat 2 sends a follow request with mutual_SUCCUSS, whose reply sets the
		// mutual label and relstat 3. Values 4 to 6 do nothing.
		switch (type) {
		case 0:
			showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
			ProtocolManager.getUserFollowPost(handler, followed_SUCCUSS, intentUserId);
			break;
		case 1:
			showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
			ProtocolManager.getUserFollowDelete(handler, unfollow_SUCCUSS, intentUserId);
			break;
		case 2:
			showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
			ProtocolManager.getUserFollowPost(handler, mutual_SUCCUSS, intentUserId);
			break;
		case 3:
			showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
			ProtocolManager.getUserFollowDelete(handler, followme_SUCCUSS, intentUserId);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the other-user settings screen: "black" 69907 switches the header to the
		// blocked look with relstat 4, 69908 restores the follow button with relstat 0; "nosee"
		// sets the excluded flag. Missing extras read as -1 and change nothing.
		if(resultCode == RESULT_OK && data != null){
			int black = data.getIntExtra("black", -1); 
			int nosee = data.getIntExtra("nosee", -1); 
			if(black == 69907){
				btnEditInfo.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
				btnEditInfo.setText(getResources().getString(
						R.string.lift_block));
				btnEditInfo.setBackgroundColor(getResources().getColor(R.color.bendi_gray_bg_dark));
				intentUser.setRelstat(4);				
			}else if(black == 69908){
				btnEditInfo.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
				btnFollowTick.setText(getResources().getString(R.string.follow0));
				intentUser.setRelstat(0);				
			}
			
			if(nosee == 69905)
				intentUser.setExcluded(1);
			else if (nosee == 69906)
				intentUser.setExcluded(0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo share callbacks that reach this activity as new intents are forwarded to the share
		// handler.
		if (weboShare.getWeiboShareAPI() != null) {
			weboShare.getWeiboShareAPI().handleWeiboResponse(intent, weboShare);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling context is what makes the handler ignore late replies.
		context = null;
	}
}
