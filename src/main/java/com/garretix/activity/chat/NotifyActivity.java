/*
 * Shows one category of notifications chosen by the "type" extra: 99 uses SysNotifyAdapter, 100
 * uses StrangeMessageAdapter with pages of 50, and any other value uses UserNotifyAdapter with
 * pages of 24. onCreate builds the views, binds listeners and then calls initData, which zeroes
 * that category's unread counter and starts the first load. loadData sends a FollowApi request and
 * the handler takes the reply: it replaces the list when lastId is empty and appends otherwise,
 * then moves lastId to the last item as the paging cursor. The loading flag is set before a
 * request and cleared by the handler, so only one request is in flight at a time.
 */
package com.garretix.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.StrangeMessageAdapter;
import com.garretix.adapter.SysNotifyAdapter;
import com.garretix.adapter.UserNotifyAdapter;
import com.garretix.common.MessageTips;
import com.garretix.entity.Notice;
import com.garretix.entity.Notis;
import com.garretix.entity.StrangeMessage;
import com.garretix.entity.UserNotify;
import com.garretix.entity.UserRelation;
import com.garretix.service.FollowApi;
import com.garretix.tools.AppConfig;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 本地的新消息
 */
public class NotifyActivity extends BaseActivity {
	/**
	 * Pull-to-refresh list that hosts whichever of the three adapters initData picked.
	 */
	private PullToRefreshListView noticeListView;
	private View networkGoneView;
	private ImageView networkGoneIcon;
	private TextView networkGoneText;
	private View loadingView;
	/**
	 * True from the moment a request is sent until the handler receives any message; loadData
	 * ignores calls while it is set.
	 */
	private boolean loading;
	private double longitude;
	private double latitude;
	/**
	 * Paging cursor: empty means the first page, so the handler replaces data instead of
	 * appending; otherwise it holds the id of the last item already shown.
	 */
	private String lastId;
	private UserNotifyAdapter userNotifyAdapter;
	private SysNotifyAdapter sysNotifyAdapter;
	private List<UserNotify> userNotifys;
	/**
	 * Category code from the intent, 99 by default; the choice of adapter, request and unread
	 * counter all branch on it.
	 */
	private int type;
	private String title;

	private StrangeMessageAdapter strangeMessageAdapter;
	/**
	 * Assigned only by a what-13 reply; showError checks whether it is null to decide whether an
	 * error hides the list.
	 */
	private UserRelation userRelation;
	private TextView rightTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_activity);
		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		noticeListView = (PullToRefreshListView) findViewById(R.id.local_notice_listview);
		networkGoneView = findViewById(R.id.notify_network_gone);
		networkGoneIcon = (ImageView) networkGoneView
				.findViewById(R.id.network_gone_iv);
		networkGoneText = (TextView) networkGoneView
				.findViewById(R.id.network_gone_tv);
		noticeListView.setEmptyView(ViewTool.initEmptyView(context,
				R.string.empty_status_notify, R.drawable.icon_tip_empty));
		loadingView = findViewById(R.id.local_notify_loading);
		noticeListView.setPullToRefreshOverScrollEnabled(false);
		noticeListView.setMode(Mode.BOTH);
		rightTitleView = (TextView) findViewById(R.id.setting_title_right);
	}

	private void bindListeners() {
		networkGoneView.setOnClickListener(this);
		findViewById(R.id.setting_title_back).setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		// Both directions end in loadData; they differ only in the cursor they leave in lastId.
		noticeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				lastId = "";
				// An empty cursor makes the handler replace the list with the first page.
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉翻页
				if (type == 99) {
					// The cursor is the id of the last item in this type's adapter, and an empty
					// adapter falls back to an empty cursor, which reloads the first page; with 24
					// system notices shown, lastId becomes the 24th notice's id.
					if (sysNotifyAdapter.getCount() == 0) {
						lastId = "";
					} else {
						lastId = sysNotifyAdapter.getNotify(
								sysNotifyAdapter.getCount() - 1).getId();
					}
				} else if (type == 100) {
					if (strangeMessageAdapter.getCount() == 0) {
						lastId = "";
					} else {
						lastId = strangeMessageAdapter.getMessage(
								strangeMessageAdapter.getCount() - 1).get_id();
					}
				} else {
					if (userNotifyAdapter.getCount() == 0) {
						lastId = "";
					} else {
						lastId = userNotifyAdapter.getNotify(
								userNotifyAdapter.getCount() - 1).getId();
					}
				}
				loadData();
			}
		});
	}

	private void initData() {
		// type must be read before clearNotifyFlag, which switches on it.
		type = getIntent().getIntExtra("type", 99);
		clearNotifyFlag();
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.setting_title_title)).setText(title);
		// Exactly one adapter is created here, so the other two fields stay null for the life of
		// the activity; any code that touches an adapter has to follow this same split by type.
		if (type == 99) {
			sysNotifyAdapter = new SysNotifyAdapter(context);
			((ListView) noticeListView.getRefreshableView())
					.setAdapter(sysNotifyAdapter);
			rightTitleView.setVisibility(View.GONE);
		} else if (type == 100) {
			((TextView) findViewById(R.id.setting_title_title))
					.setText(context
							.getResources()
							.getString(R.string.notice_item_stranger_title));
			strangeMessageAdapter = new StrangeMessageAdapter(context);
			((ListView) noticeListView.getRefreshableView())
					.setAdapter(strangeMessageAdapter);
			rightTitleView.setVisibility(View.VISIBLE);
			rightTitleView.setText(context.getResources().getString(
					R.string.Clear));
			((ListView) noticeListView.getRefreshableView()).setDividerHeight(0);
			((ListView) noticeListView.getRefreshableView())
					.setBackgroundColor(context.getResources().getColor(
							R.color.bendi_gray_bg));
		} else {
			userNotifyAdapter = new UserNotifyAdapter(context);
			((ListView) noticeListView.getRefreshableView())
					.setAdapter(userNotifyAdapter);
			rightTitleView.setVisibility(View.VISIBLE);
			rightTitleView.setText(context.getResources().getString(
					R.string.Clear));
		}
		// The loading panel is shown before the first request, and the handler switches to the
		// list when the reply arrives.
		lastId = "";
		showState(2);
		loadData();
	}

	/**
	 * 进入后将该类消息的未读数清零
	 */
	private void clearNotifyFlag() {
		// Zeroes only the counters for the current type and writes the notice back; for types
		// other than 1, 91, 99 and 100 it is saved unchanged, and for 91 four counters are cleared
		// together.
		Notice notice = AppConfig.getNotice();
		Notis notis = notice.getNotis();
		switch (type) {
		case 1:
			notis.setPraise(0);
			break;
		case 91:
			notis.setComment(0);
			notis.setReply(0);
			notis.setAt(0);
			notis.setFollow(0);
			break;
		case 99:
			notis.setSys(0);
			break;
		case 100:
			notis.setStranges(0);
			break;

		default:
			break;
		}
		notice.setNotis(notis);
		AppConfig.saveNotice(notice, false);
	}

	/**
	 * Without a network nothing is requested and the network-gone view appears. If a request is
	 * already pending the call is dropped, so a second pull just waits for the first reply.
	 */
	private void loadData() {
		// Message 15 is handled later by the handler, after showState(1) has already run.
		if (!CommonTool.isNetworkAvailable()) {
			handler.sendEmptyMessage(15);
			showState(1);
		} else if (!loading) {
			loading = true;
			// Strangers' messages are paged 50 at a time and answered with what 16; other types
			// are paged 24 at a time with what 13, with type passed through to the request.
			if (type==100) {
				FollowApi.loadStrangeMessages(handler, 16,
						lastId, 50);
			} else {
				FollowApi.loadNotifys(handler, 13,
						latitude, longitude, lastId, 24,
						type);
			}
		}
	}

	/**
	 * The parameter shadows the type field and selects one visible panel: 0 shows the list, 1 the
	 * network-gone view and 2 the loading view; other values change nothing.
	 */
	public void showState(int type) {
		if (type == 0) {
			loadingView.setVisibility(View.GONE);
			networkGoneView.setVisibility(View.GONE);
			noticeListView.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			loadingView.setVisibility(View.GONE);
			networkGoneView.setVisibility(View.VISIBLE);
			noticeListView.setVisibility(View.GONE);
		} else if (type == 2) {
			loadingView.setVisibility(View.VISIBLE);
			networkGoneView.setVisibility(View.GONE);
			noticeListView.setVisibility(View.GONE);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies can arrive after the activity's context is gone, and then nothing is
			// touched.
			if (context == null) {
				return;
			}
			// Every reply, success or error, ends the pull gesture and frees loadData for the next
			// request.
			if (loading) {
				noticeListView.onRefreshComplete();
				loading = false;
			}
			switch (msg.what) {
			case 13:
				userRelation = (UserRelation) msg.obj;
				if (userRelation != null) {
					userNotifys = userRelation.getUserNotifys();
					// An empty page shows the list with its empty view, and lastId and the
					// adapter's data stay as they were.
					if (userNotifys == null || userNotifys.size() < 1) {
						showState(0);
						noticeListView.setEmptyView(ViewTool
								.initEmptyView(context,
										R.string.empty_status_notify,
										R.drawable.icon_tip_empty));
					} else {
						// An empty cursor means this reply answers a first load or a pull-down, so
						// the list is replaced; otherwise the page is appended.
						if ("".equals(lastId)) {
							if (type == 99) {
								sysNotifyAdapter.setData(userNotifys);
							} else {
								userNotifyAdapter.setData(userNotifys);
							}
						} else {
							if (type == 99) {
								sysNotifyAdapter.appendData(userNotifys);
							} else {
								userNotifyAdapter.appendData(userNotifys);
							}
						}
						// Only the adapter created for this type is non-null here. Pull-up stays
						// on only while the adapter holds at least 24 items in total: 30 items
						// keep Mode.BOTH, while 10 items switch to pull-down only.
						if (userNotifyAdapter != null) {
							userNotifyAdapter.notifyDataSetChanged();
							if (userNotifyAdapter.getCount() < 24) {
								noticeListView.setMode(Mode.PULL_FROM_START);
							} else {
								noticeListView.setMode(Mode.BOTH);
							}
						}
						if (sysNotifyAdapter != null) {
							sysNotifyAdapter.notifyDataSetChanged();
							if (sysNotifyAdapter.getCount() < 24) {
								noticeListView.setMode(Mode.PULL_FROM_START);
							} else {
								noticeListView.setMode(Mode.BOTH);
							}
						}
						// The cursor moves to the last item of this page. The first item's id is
						// stored as the latest notify id only for the first page.
						if ("".equals(lastId)) {
							SysConfigTool.saveNewNotify(userNotifys.get(0).getId());
						}
						lastId = userNotifys.get(userNotifys.size() - 1).getId();
						showState(0);
					}
				}
				break;
			case 16:
				// Uses the same replace-or-append rule as what 13, keyed on an empty lastId, but
				// pull-up depends on the size of this page rather than on the adapter's total.
				List<StrangeMessage> list = (List<StrangeMessage>) msg.obj;
				if (list == null || list.size() < 1) {
					showState(0);
					noticeListView.setEmptyView(ViewTool
							.initEmptyView(context,
									R.string.empty_status_notify,
									R.drawable.icon_tip_empty));
				} else {
					if ("".equals(lastId)) {
						strangeMessageAdapter.setData(list);
					} else {
						strangeMessageAdapter.appendData(list);
					}
					if (strangeMessageAdapter != null) {
						strangeMessageAdapter.refresh();
						// Below a full page of 50, pull-up is off and only pull-down reloads.
						if (list.size() < 50) {
							noticeListView.setMode(Mode.PULL_FROM_START);
						} else {
							noticeListView.setMode(Mode.BOTH);
						}
					}
					// The cursor for the next pull-up is the _id of this page's last message.
					lastId = list.get(list.size() - 1).get_id();
					showState(0);
				}
				break;
			// Reply to the clear request sent from the confirm dialog: the matching adapter is
			// emptied and redrawn, and lastId is left unchanged.
			case 69909:
				if (type == 100) {
					strangeMessageAdapter.setData(null);
					strangeMessageAdapter.refresh();
				} else {
					int position = msg.arg1;
					userNotifyAdapter.setData(null);
					userNotifyAdapter.notifyDataSetChanged();
				}
				break;
			case 15:
				// loadData sends this itself when no network is available, and it sets the
				// network-gone text.
				showError(0);
				break;
			default:
				// Any other what code shows the server-error text and a tip built
				// from msg.what and msg.obj.
				showError(1);
				MessageTips.showMessageTips(context, msg.what, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 展示异常情况
	 * 
	 * @param state
	 */
	private void showError(int state) {
		// Ends the pull gesture. The list is swapped for the retry view only while no notify reply
		// has been stored, which is always the case for type 100 because userRelation is set only
		// by what 13. Otherwise only the retry view's text and icon change. State 1 selects the
		// server-error text and any other value the network-gone text.
		if (noticeListView != null) {
			noticeListView.onRefreshComplete();
		}
		if (userRelation == null) {
			networkGoneView.setVisibility(View.VISIBLE);
			noticeListView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
		int resId;
		if (state == 1) {
			resId = R.string.empty_status_server_error;
		} else {
			resId = R.string.network_gone;
		}
		networkGoneText.setText(resId);
		networkGoneIcon.setImageResource(R.drawable.refresh);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setting_title_back:
			// -1 is Activity.RESULT_OK, so the caller sees a successful result on back.
			setResult(-1);
			finish();
			break;
		case R.id.notify_network_gone:
			// Tapping the retry view repeats the request with the current cursor.
			loadData();
			break;
		case R.id.setting_title_right:
			// After confirmation the clear request goes out with what 69909; strangers' messages
			// use their own call, and other types pass type. Cancel only closes the dialog.
			ConfirmDialog.show(
					context,
					context.getResources().getString(R.string.remind),
					context.getResources().getString(
							R.string.whether_clear_nitify),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ConfirmDialog.dismiss(context);
							if (type == 100) {
								FollowApi.clearStrangeMessages(handler,
										69909);
							}else {
								FollowApi.clearNotifys(handler, 69909,
										type);
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ConfirmDialog.dismiss(context);
						}
					});
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			// Request 1001 empties the strangers list and reloads it from the first page;
			// strangeMessageAdapter exists only when type is 100.
			strangeMessageAdapter.setData(null);
			strangeMessageAdapter.refresh();
			lastId = "";
			loadData();
			break;

		default:
			break;
		}
	}	
}
