/*
 * Shows the statuses for one tag in a pull-to-refresh list and lets the user switch between a
 * picture grid tab and a status list tab. refresh() and loadMore() check the network and then ask
 * ProtocolManager for pages of 15. Each reply arrives through the handler as a TAG_TIMELINE
 * message, or a REFRSH message when offline. The handler builds or extends two adapters that hold
 * the same rows, and attaches the one that matches currentPage. Pagination depends on startid and
 * on the list mode: a full page moves the cursor, and a short or empty page turns pull-up off.
 */
package com.garretix.activity.tag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.ProfileGridAdapter;
import com.garretix.adapter.ProfileNoStatusAdapter;
import com.garretix.adapter.StatusAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class TagDetailActivity extends BaseActivity {

	/**
	 * Message codes for the handler. REFRSH is posted locally when the network is unavailable, and
	 * TAG_TIMELINE is the reply code given to ProtocolManager, with a StatusList in msg.obj.
	 */
	private static final int REFRSH = 0x11111;
	private static final int TAG_TIMELINE = 0x11112;
	private ImageButton back;
	private TextView title;
	private ProfileGridAdapter gridAdapter; // gridview适配器
	private StatusAdapter listviewAdapter; // listview适配器
	private String tag;
	private List<Status> tagListData;
	private View tagNetworkGoneLayout;
	private ImageView tagNetworkGoneIv;
	private TextView tagNetworkGoneTv;
	private View tagLoading;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Coordinates sent with every request. getTagStatus updates them from AmapLocationTool when a
	 * location exists, loadMore reuses them unchanged, and they stay 0.0 until a location is first
	 * read.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Id of the last status in the most recent full page. refresh() resets it, and loadMore sends
	 * it so the next page continues after it.
	 */
	private String startid;
	private RelativeLayout rlPic;
	private RelativeLayout rlTime;
	/**
	 * 0 selects the picture grid adapter and 1 the status list adapter. setCurrentPage and onClick
	 * keep the tab images matched to this value.
	 */
	private int currentPage = 0;
	private ImageView sortPic;
	private ImageView sortTime;
	private ImageView linePic;
	private ImageView lineTime;
	private TextView countStutas;
	private WeiboShare weboShare;

	/**
	 * Every result is handled here. Whichever branch follows, each message first ends the pull
	 * gesture and hides the loading view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (context != null) {
				refreshListView.onRefreshComplete();
				tagLoading.setVisibility(View.GONE);
				switch (msg.what) {
				case REFRSH:
					String toast = context.getResources().getString(
							R.string.NETWORK_INVALID_ERROR);
					CommonTool.showToast(context, toast);
					showEmptyView(0);
					break;
				case TAG_TIMELINE:
					networkOK();
					StatusList statuslist = (StatusList) msg.obj;
					if (statuslist == null) {
						// A null page before any adapter exists shows the empty placeholder. Once
						// adapters are in place, the rows already shown are left untouched.
						if (listviewAdapter == null || gridAdapter == null) {
							emptyAdapter();
						}
						break;
					}
					List<Status> pageData = statuslist.getStatusList();
					// An empty page after earlier data marks the end of the list, so pull-up is
					// turned off and the shown rows remain.
					if ((pageData == null || pageData.isEmpty())
							&& listviewAdapter != null && gridAdapter != null) {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						break;
					}
					tagListData = pageData;
					if (tagListData == null || tagListData.isEmpty()) {
						emptyAdapter();
						break;
					} else {
						countStutas.setText(statuslist.getCount()+context.getResources().getString(R.string.local_status));
						// refresh() sets both adapters to null, so the first page creates them and
						// later pages append to both. The grid tab and the list tab therefore
						// always hold the same rows.
						if (listviewAdapter != null && gridAdapter != null) {
							gridAdapter.addData(tagListData);
							listviewAdapter.addData(tagListData);
							listviewAdapter.notifyDataSetChanged();
							gridAdapter.notifyDataSetChanged();
						} else {
							listviewAdapter = new StatusAdapter(context, weboShare,listView);
							listviewAdapter.setData(tagListData);
							gridAdapter = new ProfileGridAdapter(context);
							gridAdapter.setData(tagListData);
							// Only the adapter for the selected tab is attached here. The other
							// stays in its field until onClick switches tabs.
							if (currentPage == 0) {
								listView.setAdapter(gridAdapter);
							}else{
								listView.setAdapter(listviewAdapter);
							}
						}
					}
					// 设置下次刷新的startid
					if (tagListData.size() >= 15) {
						startid = tagListData.get(tagListData.size() - 1)
								.getId();
					} else {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					break;
				default:
					showEmptyView(1);
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: titleChooseView binds countStutas and the tab views, init binds the
		// title and the list, and setData then uses all of them.
		setContentView(R.layout.tag_detail_activity);
		weboShare = new WeiboShare(context);
		if (savedInstanceState != null) {
			// When the activity is recreated from saved state, the launching intent is passed to
			// the Weibo share API so that a share result reaches weboShare.
			weboShare.getWeiboShareAPI().handleWeiboResponse(getIntent(), weboShare);  
		}
		tag = getIntent().getStringExtra("tag");
		titleChooseView();
		init();
		setData();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.setting_title_back);
		title = (TextView) findViewById(R.id.setting_title_title);
		back.setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.tag_detail_ptrlistview);
		listView = refreshListView.getRefreshableView();
		// 网络异常
		tagNetworkGoneLayout = findViewById(R.id.tag_network_gone);
		tagNetworkGoneLayout.setOnClickListener(this);
		tagNetworkGoneIv = (ImageView) tagNetworkGoneLayout
				.findViewById(R.id.network_gone_iv);
		tagNetworkGoneTv = (TextView) tagNetworkGoneLayout
				.findViewById(R.id.network_gone_tv);
		refreshListView.setOnClickListener(this);
		tagLoading = findViewById(R.id.tag_loading);

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}

		});
	}

	private void setData() {
		title.setText(tag);
		countStutas.setText(0+context.getResources().getString(R.string.local_status));
		setCurrentPage();
		// The loading view replaces the list only when a request was actually sent. When offline,
		// refresh() has already queued the error message.
		if (refresh()) {
			loading();
		}
	}

	private void loading() {
		tagNetworkGoneLayout.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		tagLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns false after posting REFRSH when offline. Otherwise it drops both adapters and the
	 * cursor so that the reply rebuilds the list, and it sets the mode back to BOTH in case an
	 * earlier short page disabled pull-up.
	 */
	protected boolean refresh() {
		boolean success = true;
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
			success = false;
		} else {
			listviewAdapter = null;
			gridAdapter = null;
			startid = "";
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			getTagStatus();
		}
		return success;
	}

	/**
	 * Asks for the 15 statuses after startid, using the coordinates kept from the last refresh.
	 * The TAG_TIMELINE branch appends the reply.
	 */
	protected void loadMore() {
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(REFRSH);
		} else {
			ProtocolManager.getStatusTagLine(handler, TAG_TIMELINE, tag,
					latitude, longitude, startid,
					15);
		}
	}

	private void getTagStatus() {
		// Without a location the previous coordinates are kept, which are 0.0 on the first call.
		if(AmapLocationTool.location!=null){
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		ProtocolManager.getStatusTagLine(handler, TAG_TIMELINE, tag,
				latitude, longitude, startid,
				15);
	}

	// 显示没网络提示图
	protected void showEmptyView(int type) {
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
		setListViewGone();
		setNoListView(type);
	}

	private void setNoListView(int type) {
		int iconid = R.drawable.refresh;
		int stringid = R.string.network_gone;
		// Type 0 keeps the network-gone text, and type 1, sent for any unexpected handler message,
		// switches to the server error text. The refresh icon is used for every type.
		switch (type) {
		case 0:

			break;
		case 1:
			stringid = R.string.empty_status_server_error;
			break;

		default:
			break;
		}
		tagNetworkGoneTv.setText(stringid);
		tagNetworkGoneIv.setImageResource(iconid);
	}

	// 设置listview隐藏
	private void setListViewGone() {
		// The list is hidden only when no page has been stored. A failure after data has arrived
		// keeps the old rows visible, with only the toast shown.
		if (tagListData == null) {
			tagNetworkGoneLayout.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			tagLoading.setVisibility(View.GONE);
		}
	}

	// 有网络，出现正常数据
	private void networkOK() {
		tagNetworkGoneLayout.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
	}
	

	// 无结果adapter
	private void emptyAdapter() {
		// Clearing the stored page makes the tab handlers in onClick fall back to this placeholder
		// as well.
		if (tagListData != null) {
			tagListData.clear();
		}
		ProfileNoStatusAdapter pnsa = new ProfileNoStatusAdapter(context);
		pnsa.setData(R.string.empty_tag_detail,
				R.drawable.icon_tip_empty);
		listView.setAdapter(pnsa);
	}

	private void titleChooseView() {
		rlPic = (RelativeLayout) findViewById(R.id.tag_detail_rl1);
		rlTime = (RelativeLayout) findViewById(R.id.tag_detail_rl2);
		
		sortPic = (ImageView) findViewById(R.id.tag_pic);
		sortTime = (ImageView) findViewById(R.id.tag_timeline);
		
		linePic = (ImageView) findViewById(R.id.tag_detail_jump_line1);
		lineTime = (ImageView) findViewById(R.id.tag_detail_jump_line2);
		
		countStutas = (TextView)findViewById(R.id.tag_detail_jump_count);

		rlPic.setOnClickListener(this);
		rlTime.setOnClickListener(this);
	}

	private void setCurrentPage() {
		switch (currentPage) {
		case 0:
			linePic.setEnabled(true);
			lineTime.setEnabled(false);
			sortPic.setBackgroundResource(R.drawable.bendi_sort_image_checked);
			sortTime.setBackgroundResource(R.drawable.bendi_sort_time_unchecked);
			break;
		case 1:
			linePic.setEnabled(false);
			lineTime.setEnabled(true);
			sortPic.setBackgroundResource(R.drawable.bendi_sort_image_unchecked);
			sortTime.setBackgroundResource(R.drawable.bendi_sort_time_checked);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		// Taps that CommonTool.isFastDoubleClick(300) reports as too close to the previous one are
		// dropped, so a double tap does not run the action twice.
		if (CommonTool.isFastDoubleClick(300)) {
			return;
		}
		switch (view.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		// 图片
		case R.id.tag_detail_rl1:
			// Switching to the picture tab reattaches the grid adapter with a one-pixel divider,
			// or shows the placeholder when there is no data. Tapping the tab that is already
			// selected does nothing.
			if (currentPage != 0) {
				currentPage = 0;
				setCurrentPage();
				if (tagListData == null || tagListData.isEmpty()) {
					emptyAdapter();
				} else {
					listView.setDivider(getResources().getDrawable(R.color.bendi_user_info_listview_divider));
					listView.setDividerHeight(1);
					if (gridAdapter != null) {
						listView.setAdapter(gridAdapter);
					}
				}
			}
			break;
			// 动态
		case R.id.tag_detail_rl2:
			if (currentPage != 1) {
				currentPage = 1;
				setCurrentPage();
				if (tagListData == null || tagListData.isEmpty()) {
					emptyAdapter();
				} else {
					// The status list tab has no divider.
					listView.setDivider(null);
					if (listviewAdapter != null) {
						listView.setAdapter(listviewAdapter);
					}
				}
			}
			break;
		// Tapping the network-gone view retries the same way as the first load.
		case R.id.tag_network_gone:
			if (refresh()) {
				loading();
			}
			break;
		default:
			break;
		}
	}
}
