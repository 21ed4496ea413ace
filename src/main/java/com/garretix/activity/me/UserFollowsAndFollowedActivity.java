/*
 * Paged, pull-to-refresh list of users, fetched from one of three sources chosen by the intent's
 * type extra, with the intent's id sent on every request. Each page asks for 24 users after the
 * cursor startid; replies on handler either build a new adapter after a refresh or append to the
 * existing one, and a short page turns off pull-up loading. Tapping a row's relation button sends
 * a follow, unfollow or unblock request chosen from that user's relstat, and the reply updates the
 * button image and relstat of that same row.
 */
package com.garretix.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.UserListAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.view.ClearAutoCompleteText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 用户list 关注和粉丝信息列表
 */
public class UserFollowsAndFollowedActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final int SUCCUSS = 69905;// 请求成功

	private static final int followed_SUCCUSS = 69908;// 加关注成功
	private static final int unfollow_SUCCUSS = 69909;// 取消关注成功
	private static final int mutual_SUCCUSS = 69910;// 互相关注成功
	private static final int followme_SUCCUSS = 69911;// 取消互相关注成功
	private static final int block_SUCCUSS = 69912;// 取消屏蔽成功
	/**
	 * Compared against 135441, 135443 and 135442, which pick the title and the list request; the
	 * intent default is -1.
	 */
	private int type;// 请求数据来源：点赞人、关注人或粉丝
	private String id;
	UserRelation userRelation;
	private ListView listView;
	private PullToRefreshListView pullToLView;
	private ImageButton back;
	private TextView title;
	private View loadingView;
	private List<User> userList;
	private UserListAdapter adapter;
	/**
	 * Paging cursor: empty after refresh, then the uid of the last user in the latest full page.
	 */
	private String startid;
	private int positionCount;
	/**
	 * praisesUser and imageView are the row being acted on; they are set on tap and set again by
	 * each reply handler before handler runs.
	 */
	private User praisesUser;
	/* 用户关系 int 0=未关注，1=关注，2=粉丝，3=关注并被关注关系，4=屏蔽 */
	private int userRelstat;
	private ImageView imageView;
	private ClearAutoCompleteText mClearAutoCompleteText;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (context != null) {
				// Every reply ends the pull animation and the loading overlay, whatever its code.
				pullToLView.onRefreshComplete();
				dismissLoading();
				switch (msg.what) {
				case SUCCUSS:
					loadingView.setVisibility(View.GONE);
					userRelation = (UserRelation) msg.obj;
					if (userRelation != null) {
						userList = userRelation.getResults();
						if (userList != null && userList.size() > 0) {
							// adapter is null after refresh, so the first page builds a new
							// adapter and later pages are appended.
							if (adapter == null) {
								adapter = new UserListAdapter(context,
										userList, listener, -1);
								listView.setAdapter(adapter);
							} else {
								adapter.addList(userList);
							}
							// A full page of 24 means more may follow, so its last uid becomes the
							// cursor; a page of 10 switches the list to PULL_FROM_START, leaving
							// only pull-down refresh. An empty or null result changes nothing.
							if (userList.size() >= 24) {
								startid = userList.get(userList.size() - 1).getUid();
							} else {
								pullToLView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
					}
					break;
				case followed_SUCCUSS:
					imageView
							.setImageResource(R.drawable.selector_user_list_item__followed);
					// The user was followed without following back, so relstat becomes 1.
					praisesUser.setRelstat(1);
					break;
				case unfollow_SUCCUSS:
					imageView
							.setImageResource(R.drawable.selector_user_list_item_unfollow);
					praisesUser.setRelstat(0);
					break;
				case mutual_SUCCUSS:
					imageView
							.setImageResource(R.drawable.selector_user_list_item__mutual);
					// Following a fan makes the relation mutual, relstat 3.
					praisesUser.setRelstat(3);
					break;
				case followme_SUCCUSS:
					imageView
							.setImageResource(R.drawable.selector_user_list_item__followme);
					// Unfollowing in a mutual relation leaves the user as a fan, relstat 2.
					praisesUser.setRelstat(2);
					break;
				case block_SUCCUSS:
					// The relstat after unblocking comes from arg1 rather than being fixed here.
					int resltat = msg.arg1;
					imageView
							.setImageResource(R.drawable.selector_user_list_item_unfollow);
					praisesUser.setRelstat(resltat);
					break;
				default:
					// msg.obj must be a String or null for this cast.
					processError(msg.what, (String) msg.obj);
					loadingView.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	/* 关注和取消关注事件 */
	private UserListAdapter.MyOnClickListener listener = new UserListAdapter.MyOnClickListener() {
		@Override
		public void onClick(View v) {
			if (!CommonTool.isFastDoubleClick(800) && adapter != null) {
				positionCount = getPosition();
				// getPosition() picks the row. adapter is null while a refresh is pending, and
				// clicks on the old rows are then ignored.
				praisesUser = (User) adapter.getItem(positionCount);
				userRelstat = praisesUser.getRelstat();
				imageView = (ImageView) v;
				final ImageView tappedView = imageView;
				final User tappedUser = praisesUser;
				// Each request gets its own handler so the reply updates the row that sent it.
				Handler replyHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						imageView = tappedView;
						praisesUser = tappedUser;
						handler.handleMessage(msg);
					}
				};
				// relstat 0 and 2 send a follow, 1 and 3 an unfollow, 4 and 6 an unblock; the
				// success code tells handler which relstat to store, and any other value sends
				// nothing.
				switch (userRelstat) {
				case 0:// 用户关系 未关注 加关注
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, followed_SUCCUSS,
							praisesUser.getUid());
					break;
				case 1:// 用户关系
						// 关注
						// 取消关注
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler,
							unfollow_SUCCUSS, praisesUser.getUid());
					break;
				case 2:// 用户关系 粉丝 关注对方
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, mutual_SUCCUSS,
							praisesUser.getUid());
					break;
				case 3:// 用户关系
						// 互相关注
						// 取消关注
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler,
							followme_SUCCUSS, praisesUser.getUid());
					break;
				case 4:// 用户关系
						// 被屏蔽用户
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_block_delete));
					ProtocolManager.getUserBlockDelete(replyHandler,
							block_SUCCUSS, praisesUser.getUid());
					break;
				case 6:// 用户关系
						// 被屏蔽用户
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_block_delete));
					ProtocolManager.getUserBlockDelete(replyHandler,
							block_SUCCUSS, praisesUser.getUid());
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_detail_praise_users);
		id = getIntent().getStringExtra("id");
		// A missing type extra gives -1, which matches no branch.
		type = getIntent().getIntExtra("type", -1);
		// 点赞人
		if (type == 135441) {
			initView(getResources().getString(R.string.praise));
			// 关注人
		} else if (type == 135443) {
			initView(getResources().getString(R.string.following));
			// 粉丝
		} else if (type == 135442) {
			initView(getResources().getString(R.string.following_me));
		}
		// initView must have run before refresh, which uses pullToLView.
		loadingView = findViewById(R.id.loading_view);
		refresh();
	}

	private void initView(String titleStr) {
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(titleStr);
		back = (ImageButton) findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		pullToLView = (PullToRefreshListView) findViewById(R.id.status_detail_praise_users_listview);
		pullToLView.setOnRefreshListener(this);
		listView = pullToLView.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_back:// 返回
			super.finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadmore();
	}

	private void refresh() {
		// Clearing the cursor and adapter makes the next reply replace the list rather than append
		// to it.
		startid = "";
		adapter = null;
		// BOTH re-enables pull-up loading after a short page turned it off.
		pullToLView.setMode(PullToRefreshBase.Mode.BOTH);
		// 点赞人
		if (type == 135441) {
			ProtocolManager.getStatusPraises(handler, SUCCUSS, id, startid,
					24);
			// 关注人
		} else if (type == 135443) {
			ProtocolManager.getUserFollows(handler, SUCCUSS, id, startid,
					24);
			// 粉丝
		} else if (type == 135442) {
			ProtocolManager.getUserFans(handler, SUCCUSS, id, startid,
					24);
		}
	}

	private void loadmore() {
		// 点赞人
		if (type == 135441) {
			ProtocolManager.getStatusPraises(handler, SUCCUSS, id, startid,
					24);
			// 关注人
		} else if (type == 135443) {
			ProtocolManager.getUserFollows(handler, SUCCUSS, id, startid,
					24);
			// 粉丝
		} else if (type == 135442) {
			ProtocolManager.getUserFans(handler, SUCCUSS, id, startid,
					24);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
