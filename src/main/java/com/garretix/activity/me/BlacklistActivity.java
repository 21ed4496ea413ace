/*
 * Lists the users the account has blocked, fetched 24 at a time, with pull-down refresh and
 * pull-up paging, and lets a tapped user be removed after confirmation. Both refresh and loadmore
 * send getUserBlocks to handler under START_SUCCUSS. A null adapter tells handler to build a new
 * list rather than append to the old one. A row tap stores its position in positionCount, the
 * dialog's ok button sends the delete request, and the DELETE_SUCCUSS reply removes that row from
 * the adapter.
 */
package com.garretix.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.UserListAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.ViewTool;
import com.garretix.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * @ClassName         : BlacklistActivity
 * @Description       : 黑名单界面
 */
public class BlacklistActivity extends BaseActivity {
	private TextView title;
	private ImageButton back;
	private PullToRefreshListView pullToLView;
	private ListView listView;
	private UserListAdapter adapter;
	/**
	 * Paging cursor: empty for the first page, then the uid of the last user in the latest full
	 * page.
	 */
	private String startid;
	private UserRelation userRelation;
	private List<User> userList;
	/**
	 * Row chosen for removal, shared by the row tap listener, the ok button and the delete reply.
	 */
	private int positionCount;
	private View mLoadingView;
	
	/**
	 * Reply codes given to ProtocolManager; handler sends every other code to processError.
	 */
	private final static int START_SUCCUSS = 0x11111;
	private final static int DELETE_SUCCUSS = 0x11114;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_black_list);
		initView();
		getData();
	}
	private void initView(){
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(getResources().getString(R.string.black_list));
		back=(ImageButton) findViewById(R.id.setting_title_back);
		mLoadingView = findViewById(R.id.me_setting_black_list_loading);
		//set pulltoListview
		pullToLView = (PullToRefreshListView) findViewById(R.id.me_setting_black_list_listview);
		
		// Shown by the list whenever the adapter has no rows.
		View empty = ViewTool.initEmptyView(context, R.string.empty_black_list, R.drawable.icon_tip_empty);
		pullToLView.setEmptyView(empty);
		
		pullToLView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadmore();
			}
		});
		listView = pullToLView.getRefreshableView();
		back.setOnClickListener(this);
	}
	
	private void getData(){
		refresh();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_title_back:
			finish();
			break;
		}
	}
	
	private void refresh(){
		startid = "";
		adapter = null;//设为空做相关的处理。
		// Turns pull-up paging back on, since handler turns it off after a short page.
		pullToLView.setMode(PullToRefreshBase.Mode.BOTH);
		// Asks for 24 users starting from the empty cursor.
		ProtocolManager.getUserBlocks(handler, START_SUCCUSS, startid, 24);
	}
	private void loadmore(){
		//更新数据
		ProtocolManager.getUserBlocks(handler, START_SUCCUSS, startid, 24);
	}
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (context != null) {
				// Every reply, whatever its code, ends the pull animation and hides the deleting
				// indicator.
				pullToLView.onRefreshComplete();
				dismissLoading();
				switch (msg.what) {
				case START_SUCCUSS:
					mLoadingView.setVisibility(View.GONE);
					userRelation =(UserRelation) msg.obj;
					if(userRelation != null){
						userList =userRelation.getResults();
						// The first reply after a refresh builds the adapter; later pages are
						// appended to it.
						if(adapter == null){
							adapter = new UserListAdapter(context, userList, listener,4);
							listView.setAdapter(adapter);
						}else{
							adapter.addList(userList);
						}
						// A full page of 24 moves the cursor to its 24th uid for the next
						// loadmore; a page of 10 turns off pull-up.
						if(userList!=null&&userList.size()>=24){
							startid =userList.get(userList.size()-1).getUid();
						}else{
							//不够24个不会去取更多数据
							pullToLView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
					break;
				case DELETE_SUCCUSS:
					if(adapter != null){
						// Removes the row chosen at tap time locally; the list is not fetched
						// again.
						adapter.delete(positionCount);//更新adapter
					}
					break;
				default:
					processError(msg.what,(String)msg.obj);
					mLoadingView.setVisibility(View.GONE);
					break;
				}
			}
		}
	};
	
	/**
	 * 黑名单listView item里头某个控件的onclick监听
	 */
	private UserListAdapter.MyOnClickListener listener = new UserListAdapter.MyOnClickListener() {
		@Override
		public void onClick(View v) {
			// While a refresh is pending the adapter is cleared, so the tap is ignored.
			if (adapter == null)
				return;
			// Remembers the tapped row for the ok button and for the delete reply.
			positionCount = getPosition();
			ConfirmDialog.show(context, getResources().getString(R.string.remind), getResources().getString(R.string.remove_black_list), ok, cancel);
			
		}
	};
	private View.OnClickListener ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			// Uses the row saved when the dialog was opened.
			int position =positionCount;
			// Shows the deleting indicator over the window; handler hides it when any reply
			// arrives.
			showLoading(getWindow().getDecorView(), true,getResources().getString(R.string.deleting));
			User user = (User) adapter.getItem(position);
			String uid = user.getUid();
			// Deletes by uid, and the row leaves the list only once DELETE_SUCCUSS arrives.
			ProtocolManager.getUserBlockDelete(handler, DELETE_SUCCUSS, uid);
		}
	};
	private View.OnClickListener cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	@Override
	public void finish() {
		super.finish();
	}
}
