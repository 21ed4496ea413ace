/*
 * Lets the user pick a chat contact to mention and returns the chosen name to the caller in a
 * "name" extra with RESULT_OK. Contacts come first from the list cached by ChatController; only
 * when that is null or empty are they fetched from the server, and server results are saved back
 * to the cache. Both sources reach the screen through one handler, which builds a letter-grouped
 * adapter and expands every group. A side letter bar jumps to a group and shows the letter in a
 * popup, and a search screen can supply the name instead.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.controller.ChatController;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.OnKeyboardVisibilityTool;
import com.garretix.view.indexbar.AssortView;
import com.garretix.view.indexbar.ChatIndexbarListAdapter;
import com.garretix.view.indexbar.HashList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.Serializable;
import java.util.List;

public class RemindPersonsActivity extends BaseActivity {

	private ExpandableListView listView;
	/**
	 * 搜索联系人
	 */
	private View searchLy;
	/**
	 * 右侧快捷指示
	 */
	private AssortView assortView;
	/**
	 * 聊天用户列表
	 */
	private List<User> userList;
	/**
	 * 用户关系
	 */
	private UserRelation userRelation;

	/**
	 * Message code for data read from the cache; GET_DATA_FROM_SERVER marks a server reply.
	 */
	private static final int GET_DATA_FROM_DB = 0X0110;
	/**
	 * 获取联系人列表数据成功
	 */
	private static final int GET_DATA_FROM_SERVER = 0x11111;

	/**
	 * 搜索用户列表
	 */
	private static final int SEARCH_USER_RESULT = 0x11113;
	/**
	 * 提及人父导航title
	 */
	private TextView setting_title_title;
	/**
	 * 返回
	 */
	private ImageButton setting_title_back;
	/**
	 * 聊天网络控制器
	 */
	private ChatController chatContorller;
	
	private ChatIndexbarListAdapter adapter;

	private PullToRefreshExpandableListView remind_persons_listview;

	public static final int KEYB_REMIND_PERSON = 0x11112;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_persons_activity);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init();
		getLocalData();

	}

	/**
	 * 初始化
	 */
	private void init() {
		setting_title_back = (ImageButton) findViewById(R.id.setting_title_back);
		setting_title_title = (TextView) findViewById(R.id.setting_title_title);
		setting_title_title.setText(context.getResources().getString(R.string.remind_persons));

		remind_persons_listview = (PullToRefreshExpandableListView) findViewById(R.id.remind_persons_listview);
		remind_persons_listview.setShowIndicator(false);
		listView = remind_persons_listview.getRefreshableView();
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The row's User is stored as the tag of its name view. Without a tag the screen
				// still closes, but with no result set, so the caller gets the default
				// RESULT_CANCELED.
				User user = (User) v.findViewById(R.id.tvName).getTag();
				if (user != null) {
					setResut(user.getName());
				}
				finish();
				return false;
			}
		});

		remind_persons_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pull-down always reloads from the server; pull-up does nothing.
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

			}
		});
		setting_title_back.setOnClickListener(this);

		searchLy = findViewById(R.id.search);
		searchLy.setOnClickListener(this);

		assortView = (AssortView) findViewById(R.id.assort);
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			PopupWindow popupWindow;
			// The popup layout is inflated once per listener and reused for every popup it shows.
			View layoutView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);

			@SuppressWarnings("deprecation")
			@Override
			public void onTouchAssortListener(String mCurrentLetter) {
				HashList<String, User> hashList = null;
				if (adapter != null) {
					// The index list exists only after an adapter is set, so touches before data
					// arrive do nothing.
					hashList = adapter.getAssort().getHashList();
				}
				if (hashList != null) {
					int index = hashList.indexOfKey(mCurrentLetter);
					// indexOfKey returns -1 for a letter with no contacts; the list stays put but
					// the letter is still shown.
					if (index != -1) {
						listView.setSelectedGroup(index);
					}
					// The first touch opens a 150 by 150 pixel popup in the window centre; later
					// calls only change its text until onTouchAssortUP dismisses it.
					if (popupWindow != null) {
						text.setText(mCurrentLetter);
					} else {
						popupWindow = new PopupWindow(layoutView, 150, 150, false);
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					text.setText(mCurrentLetter);
				}
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Cleared so the next touch opens a new popup.
				popupWindow = null;
			}

		});

		OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean visible) {
				// Hides the letter bar while the keyboard is up.
				if (visible) {// 键盘开启情况
					assortView.setVisibility(View.GONE);
				} else {
					assortView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * @param content
	 * @see 设置传回去的结果
	 */
	private void setResut(String content) {
		Intent intent = new Intent();
		intent.putExtra("name", content);
		this.setResult(RESULT_OK, intent);
	}

	/**
	 * 将列表展开
	 */
	private void expandGroup() {
		// Groups start collapsed, so each one is expanded to show every contact; this needs
		// adapter to be set, which the handler does first.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * @see 获取本地数据，没数据 再获取服务器数据
	 */
	private void getLocalData() {
		chatContorller = ChatController.getInstance(context);
		userList = chatContorller.getChatUserList();
		if (userList == null || userList.size() == 0) {
			getDataFromServer();
		} else {
			// Cached data goes through the handler too, so both sources share the same
			// adapter-building path.
			handler.sendEmptyMessage(GET_DATA_FROM_DB);
		}
	}

	/**
	 * @see获取聊天联系人数据
	 */
	private void getDataFromServer() {
		ProtocolManager.getIMFriends(handler, GET_DATA_FROM_SERVER, null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		case R.id.search:
			intent = new Intent("com.garretix.square.search_user");
			// Hands over the current contacts so the search screen can filter them locally.
			intent.putExtra("userList", (Serializable) userList);
			startActivityForResult(intent, SEARCH_USER_RESULT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/** SearchUserActivity的结果 **/
			case SEARCH_USER_RESULT:
				if (data != null) {
					String name = data.getStringExtra("name");
					if (!TextUtils.isEmpty(name)) {
						// A name returned by the search screen is passed straight back to this
						// screen's caller.
						setResut(name);
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			// Ends the pull animation for every message, including the cache load.
			remind_persons_listview.onRefreshComplete();
			switch (msg.what) {
			/** 获取DB中的聊天用户列表数据 **/
			case GET_DATA_FROM_DB:
				adapter = new ChatIndexbarListAdapter(context, userList);
				listView.setAdapter(adapter);
				expandGroup();
				break;
			/** 获取服务器聊天的联系人列表 **/
			case GET_DATA_FROM_SERVER:
				// A null reply leaves the current list and adapter unchanged.
				userRelation = (UserRelation) msg.obj;
				if (userRelation != null) {
					userList = userRelation.getResults();
					adapter = new ChatIndexbarListAdapter(context, userList);
					listView.setAdapter(adapter);
					// chatContorller was set in getLocalData(), which onCreate runs before any
					// server request.
					chatContorller.saveUserList(userList);
					expandGroup();
				}
				break;
			default:
				break;
			}
		}
	};
}
