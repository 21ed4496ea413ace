/*
 * Shows the users who praised one status, whose id arrives as the "statusid" extra, in a
 * pull-to-refresh list fetched 24 at a time. Pulling down clears the adapter and cursor and
 * reloads the first page. Pulling up asks for the next page after the saved uid cursor, and the
 * shared handler either builds a new adapter or appends to the existing one. Tapping a row's
 * relation icon sends a follow, unfollow or unblock request chosen by that user's relstat, and the
 * reply updates both the icon and the stored relstat.
 */
package com.garretix.activity.local;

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
 * 点赞用户列表
 */
public class PraisesListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Message code for a page of praise results; the relation codes below route follow-action
	 * replies through the same handler.
	 */
	private static final int START_SUCCUSS = 0x11111;
	
	/**
	 * 点赞用户列表
	 */
	private ListView listView;
	/**
	 * 用户列表
	 */
	private List<User> userList;
	/**
	 * 用户关注完成
	 */
	private static final int followed_SUCCUSS = 0x11114;

	/**
	 * 用户解除关注
	 */
	private static final int unfollow_SUCCUSS = 0x11115;

	/**
	 * 用户设置关注完成
	 */
	private static final int mutual_SUCCUSS = 0x11116;

	/**
	 * 用户解除关注
	 */
	private static final int followme_SUCCUSS = 0x11117;

	private ImageButton back;
	private TextView title;
	private PullToRefreshListView pullToLView;
	
	private UserListAdapter adapter;
	/**
	 * 当前操作的用户
	 */
	private User praisesUser;
	/**
	 * 当前用户的关注状态
	 */
	private int userRelstat;
	
	private ImageView imageView;
	/**
	 * 解除黑名单完成
	 */
	private static final int block_SUCCUSS = 0x11118;
	/**
	 * Row index of the last tapped relation icon, used to fetch that user from the adapter.
	 */
	private int positionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_detail_praise_users);
		// statusId must be set before refresh() below, because every page request sends it.
		statusId = getIntent().getStringExtra("statusid");

		// initView() must run before refresh(), which calls setMode on the list view found here.
		initView();
		mLoadingView = findViewById(R.id.loading_view);
		refresh();
	}

	private void initView() {
		
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.praise));
		
		back = (ImageButton) findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		
		pullToLView = (PullToRefreshListView) findViewById(R.id.status_detail_praise_users_listview);
		pullToLView.setOnRefreshListener(this);
		listView = pullToLView.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		}
	}

	private ClearAutoCompleteText mClearAutoCompleteText;
	private View mLoadingView;
	private String statusId;
	private UserRelation userRelation;
	private String startid;

	/**
	 * Handles every server reply on the main thread; each message, success or error, first ends
	 * the pull animation and the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Replies that arrive while context is null are dropped, so no view is touched.
			if (context == null) {
				return;
			}
			pullToLView.onRefreshComplete();
			dismissLoading();

			switch (msg.what) {
			/** 点赞用户列表 **/
			case START_SUCCUSS:
				mLoadingView.setVisibility(View.GONE);
				userRelation = (UserRelation) msg.obj;
				if (userRelation != null) {
					userList = userRelation.getResults();
					if (userList != null) {
						// A null adapter means refresh() just ran, so this page replaces the list;
						// otherwise it is a further page appended after loadMore().
						if (adapter == null) {
							adapter = new UserListAdapter(context, userList, listener ,-1);
							listView.setAdapter(adapter);
							
						} else {
							adapter.addList(userRelation.getResults());
						}
						// A full page of 24 means more may follow, so the last uid becomes the
						// cursor for the next request. A shorter page, say 10 users, turns off
						// pull-up so only pull-down refresh remains.
						if (userList.size() >= 24) {
							startid = userList.get(userList.size() - 1).getUid();
						} else {
							pullToLView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}

				break;

			/** 用户关注完成 **/
			case followed_SUCCUSS:
				imageView.setImageResource(R.drawable.selector_user_list_item__followed);
				praisesUser.setRelstat(1);
				break;

			/** 用户解除关注 **/
			case unfollow_SUCCUSS:
				imageView.setImageResource(R.drawable.selector_user_list_item_unfollow);
				praisesUser.setRelstat(0);
				break;

			/** 用户设置交互关注完成 **/
			case mutual_SUCCUSS:
				imageView.setImageResource(R.drawable.selector_user_list_item__mutual);
				praisesUser.setRelstat(3);
				break;

			/** 用粉丝解除关注 **/
			case followme_SUCCUSS:
				imageView.setImageResource(R.drawable.selector_user_list_item__followme);
				praisesUser.setRelstat(2);
				break;

			/** 解除黑名单完成 **/
			case block_SUCCUSS:
				// For an unblock reply, arg1 carries the new relstat, which is stored while the
				// icon shows the unfollow image.
				int resltat = msg.arg1;
				imageView.setImageResource(R.drawable.selector_user_list_item_unfollow);
				praisesUser.setRelstat(resltat);
				break;

			default:
				// Any other code is an error whose text is in msg.obj.
				String errorStr = (String) msg.obj;
				processError(msg.what, errorStr);
				mLoadingView.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * 用户关注相关监听接口
	 */
	private UserListAdapter.MyOnClickListener listener = new UserListAdapter.MyOnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps within 800 ms of the previous one are dropped so one tap cannot send two
			// requests.
			if (CommonTool.isFastDoubleClick(800))
				return;
			// While a refresh is pending the adapter is cleared, so the tap is ignored.
			if (adapter == null)
				return;
			
			// getPosition() gives the row index; the user there and its relstat decide which
			// request is sent.
			positionCount = getPosition();
				praisesUser = (User) adapter.getItem(positionCount);
				userRelstat = praisesUser.getRelstat();
				/** 关注状态0未关注,1已关注,2粉丝,3交互关注,4黑名单,5交互黑名单,6粉丝黑名单 **/
				
				imageView = (ImageView) v;
				// Copies of the tapped view and user, kept for the reply, because later taps can
				// overwrite the shared fields before this reply arrives.
				final ImageView tappedView = imageView;
				final User tappedUser = praisesUser;
				// Each request gets its own handler so the reply updates the row that sent it.
				Handler replyHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Restores the shared fields to this tap's row before reusing the main
						// handler's switch.
						imageView = tappedView;
						praisesUser = tappedUser;
						handler.handleMessage(msg);
					}
				};

				// Transitions: 0 follow gives 1, 1 unfollow gives 0, 2 (fan) follow gives 3, 3
				// unfollow gives 2, and 4 or 6 unblock with the new state taken from the reply; 5
				// and any other value send nothing.
				switch (userRelstat) {
				/** 未关注 **/
				case 0:
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, followed_SUCCUSS, praisesUser.getUid());
					break;
				/*** 已关注 **/
				case 1:
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler, unfollow_SUCCUSS, praisesUser.getUid());
					break;
				/** 粉丝 **/
				case 2:
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, mutual_SUCCUSS, praisesUser.getUid());
					break;
				/** 交互关注 **/
				case 3:
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler, followme_SUCCUSS, praisesUser.getUid());
					break;
				/** 黑名单 */
				case 4:
					showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.user_block_delete));
					ProtocolManager.getUserBlockDelete(replyHandler, block_SUCCUSS, praisesUser.getUid());
					break;
				/** 粉丝黑名单 **/
				case 6:
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_block_delete));
					ProtocolManager.getUserBlockDelete(replyHandler, block_SUCCUSS, praisesUser.getUid());
					break;

				default:
					break;
				}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	/**
	 * Resets the cursor and adapter so the next reply starts a fresh list, and re-enables pull-up
	 * in case a short page had turned it off.
	 */
	private void refresh() {
		startid = "";
		adapter = null;
		pullToLView.setMode(PullToRefreshBase.Mode.BOTH);
		ProtocolManager.getStatusPraises(handler, START_SUCCUSS, statusId, startid, 24);
	}

	/**
	 * Requests the page after startid, which the handler set from the last full page.
	 */
	private void loadMore() {
		ProtocolManager.getStatusPraises(handler, START_SUCCUSS, statusId, startid, 24);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
