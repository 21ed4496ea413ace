/*
 * Main settings screen, built as an expandable list with four groups (account, settings, other,
 * quit) whose rows are fixed in initListData. Every group is expanded and cannot be collapsed. Row
 * clicks are dispatched by group and child position to other screens through intent actions, to a
 * share popup, or to a confirmation dialog for clearing the cache. Logout is triggered from the
 * adapter through mOnClickListener, then confirmed before the server and local logout run. The
 * screen also passes Weibo SDK responses to the share helper, and it rebuilds the list when the
 * profile editor reports a changed name.
 */
package com.garretix.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.SettingListViewAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserInfoConcise;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.DataCleanManager;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
	private static final int LOGOUT_SECCESS = 0x11111;
	private ExpandableListView exListView;
	/**
	 * The lists are static, so they are shared by every instance and rebuilt by the static initListData.
	 */
	private SettingListViewAdapter eListViewAdapter;
	private static List<String> groupArray;
	private static List<List<Object>> childArray;
	private ImageButton back;
	private UserSettings userSettings;
	
	private WeiboShare share;
	private UmengShare umengShare;
	
	/**
	 * LOGOUT_SECCESS is ignored because the ok listener has already logged out locally and
	 * finished the screen; any other code goes to processError with msg.obj as the message text.
	 */
	private Handler handlerNet = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOGOUT_SECCESS:
					break;
				default:
					processError(msg.what, (String)msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_activity);
		initView();
		share = new WeiboShare(context);
		// A non-null saved state means the activity is being recreated, so the intent is
		// relabelled with the SDK request action and given to the Weibo API to deliver any pending
		// share response.
		if (savedInstanceState != null) {
			  getIntent().setAction("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
			  share.getWeiboShareAPI().handleWeiboResponse(getIntent(), share);
		}
		umengShare = new UmengShare(context);
	}
	
	/**
	 * view初始化
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.setting_title_back);
		exListView = (ExpandableListView) findViewById(R.id.setting_listview);
		eListViewAdapter = new SettingListViewAdapter(this, mOnClickListener);
		initListData();
		eListViewAdapter.setData(groupArray, childArray);
		exListView.setAdapter(eListViewAdapter);
		// No group is expanded yet, so getCount equals the number of groups (four here), and the
		// loop opens each one.
		int groupCount = exListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			exListView.expandGroup(i);
		}
		exListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, which keeps every group expanded.
						return true;
					}
				});
		exListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Intent intent = null;
						// Positions follow the order of addInfo calls in initListData: 0 account,
						// 1 settings, 2 other, 3 quit, so reordering those calls changes what each
						// row opens. Group 1 children 4 and 5, and group 3, have no branch here
						// and start nothing.
						switch (groupPosition) {
						case 0:
							if (childPosition == 0) {
								intent = new Intent("com.garretix.setting.editpersonalinfo");
								// The profile editor is started for a result so that
								// onActivityResult can refresh the shown name and avatar.
								startActivityForResult(intent, 1);
							}
							  if (childPosition == 1) {
								intent = new Intent("com.garretix.me.my_commend");
								startActivity(intent);
							}
							break;
						case 1:
							if (childPosition == 0) {
								intent = new Intent("com.garretix.me.notify_setting");
								startActivity(intent);
							}
							if (childPosition == 1) {
								intent = new Intent("com.garretix.me.setting.push");
								startActivity(intent);
							}
							if (childPosition == 2) {
								intent = new Intent(
										"com.garretix.me.no_see");
								startActivity(intent);
							}
							if (childPosition == 3) {
								intent = new Intent("com.garretix.me.black_list");
								startActivity(intent);
							}
							break;
						case 2:
							if (childPosition == 0) {
								// Wires the Weibo helper into the Umeng share popup, then anchors
								// the popup to the clicked row.
								SettingActivity.this.umengShare.setInit(null, share, null, null, null);
								SettingActivity.this.umengShare.showShareToFriendsPopupWindow(v);
							}
							if (childPosition == 1) {
								ConfirmDialog.show(
										context,
										getResources().getString(
												R.string.remind),
										getResources()
												.getString(
														R.string.whether_clear_cache),
										okClear, cancelClear);
							}
							if (childPosition == 2) {
								// about
								intent = new Intent("com.garretix.me.setting.about");
								startActivity(intent);
							}
							break;
						}
						// Returning false lets the list continue its default child-click handling.
						return false;
					}
				});
		back.setOnClickListener(this);
		init();
	}
	
	/**
	 * 用户设置初始化
	 */
	private void init() {
		userSettings = SysConfigTool.getSettings();
		// Writes defaults when nothing is stored yet. Praise 2, comment 2, follow 1, atme 3 and
		// chat 3 are the codes that the push screen maps to its all and open buttons.
		if(userSettings == null) { // 设置取默认值
			userSettings = new UserSettings();
			userSettings.setConceal(0);userSettings.setNotify(0);
			userSettings.setSavephoto(1);userSettings.setSound(1);
			userSettings.setStranger(1);userSettings.setPraise(2);
			userSettings.setComment(2);userSettings.setFollow(1);
			userSettings.setAtme(3);userSettings.setChat(3);
			SysConfigTool.saveSettings(userSettings);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		}

	}

	/**
	 * listView 数据初始化
	 */
	private static void initListData() {
		// Allocates new lists on each call, so rebuilding after an edit replaces the old rows
		// rather than appending to them.
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<Object>>();
		// A missing user is replaced by an empty User so that the getters below can still run.
		User user = SysConfigTool.getUser();
		if(user == null) {
			user = new User();
		}
		UserInfoConcise uic = new UserInfoConcise();
		uic.setName(user.getName());
		uic.setIcon(user.getAvatar());
		uic.setId(user.getUid());

		// The account group mixes a UserInfoConcise row with a string row, which is why children
		// are held as Object.
		addInfo(DeviceTool.getContext().getResources()
				.getString(R.string.account),
				new Object[] {uic , DeviceTool.getContext().getResources()
				.getString(R.string.me_zan_status)});
		addInfo(DeviceTool.getContext().getResources()
				.getString(R.string.setting_title),
				new String[] {DeviceTool.getContext().getResources()
				.getString(R.string.chat_setting_title), DeviceTool.getContext().getResources()
				.getString(R.string.push_notifications), DeviceTool.getContext().getResources()
				.getString(R.string.shielding_list), DeviceTool
				.getContext().getResources()
				.getString(R.string.black_list), DeviceTool
				.getContext().getResources()
				.getString(R.string.save_photo_to_photoalbum), DeviceTool
				.getContext().getResources()
				.getString(R.string.show_dislikes_count)});
		addInfo(DeviceTool.getContext().getResources()
				.getString(R.string.other),
				new String[] {DeviceTool.getContext().getResources()
				.getString(R.string.Share_Bendi_to_Friends), DeviceTool
				.getContext().getResources()
				.getString(R.string.clear_cache), DeviceTool
				.getContext().getResources()
				.getString(R.string.about_local)});
		addInfo(DeviceTool.getContext().getResources()
				.getString(R.string.quit),
				new String[] {DeviceTool.getContext().getResources()
				.getString(R.string.logout)});
	}

	/**
	 * 添加分组
	 * @param group
	 * @param child
	 */
	private static void addInfo(String group, Object[] child) {
		groupArray.add(group);
		List<Object> childItem = new ArrayList<Object>();
		// Copies the array element by element in order, so child positions match array indexes.
		for (int index = 0; index < child.length; index++) {
			childItem.add(child[index]);
		}
		childArray.add(childItem);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK &&  data != null) {
		int type = data.getIntExtra("modify_username", -1);
			// Only a RESULT_OK intent whose modify_username extra is 0x11111 triggers the rebuild;
			// the request code is not checked.
			if(type == 0x11111) {
				initListData();
				if (eListViewAdapter != null) {
					eListViewAdapter.setData(groupArray, childArray);
					eListViewAdapter.notifyDataSetChanged();
				}
			}
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a Weibo response delivered to the running activity, skipping it when the helper
		// has no API.
		if(share.getWeiboShareAPI() != null) {
			share.getWeiboShareAPI().handleWeiboResponse(intent, share);
		}
	}

	private View.OnClickListener ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			// 退出登录
			ProtocolManager.getUserLogout(handlerNet, LOGOUT_SECCESS);
			SysConfigTool.logout();
			finish();
		}
	};

	private View.OnClickListener cancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};

	/**
	 * Handed to the adapter in initView, so row views built by the adapter can open the logout
	 * confirmation.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.show(context,
					getResources().getString(R.string.remind), getResources()
							.getString(R.string.setting_logout), ok, cancel);
		}
	};

	private View.OnClickListener okClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			// Removes the image loader's cache, then the app's cached data.
			ImageLoaderTool.delete();
			DataCleanManager.clearAllCache(context);
		}
	};

	private View.OnClickListener cancelClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean any = false;
		// The back key closes an open share popup first and finishes the screen only when no popup
		// is shown; returning true consumes the key. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (umengShare.isShow()) {
				umengShare.pwDismis();
			} else {
				finish();
			}
			any = true;
		} else {
			any = super.onKeyDown(keyCode, event);
		}
		return any;
	}
}
