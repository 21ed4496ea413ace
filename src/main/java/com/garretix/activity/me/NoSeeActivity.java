/*
 * Lists the users on the account's exclude list in a pull-to-refresh list, loaded in pages of 24
 * from ProtocolManager.getUserExcludes, and lets the user remove them. A refresh clears the cursor
 * and the adapter and asks from an empty cursor; pulling up asks from startid. handler builds a
 * new adapter for the first reply, appends later pages to it, and removes a row when the delete
 * code arrives. Removal runs through three listeners: the row listener records the position and
 * opens a confirm dialog, ok sends the delete request for that row's user, and cancel only closes
 * the dialog.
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
import com.garretix.adapter.NoSeeListAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;
import com.garretix.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class NoSeeActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Message codes for a loaded page and a finished removal. handler switches on them and sends
	 * every other code to processError.
	 */
	private static final int START_SUCCUSS = 69905;
	private static final int DELETE_SUCCUSS = 69908;
	private TextView title;
	private ImageButton back;
	private View mLoading;
	
	private PullToRefreshListView pullTOListView;
	private ListView listView;
	
	private List<User> userList;
	UserRelation userRelation;
	/**
	 * Uid of the last user in the latest full page, sent as the paging cursor.
	 */
	private String startid;
	
	private NoSeeListAdapter adapter;
	
	private ClearAutoCompleteText mClearAutoCompleteText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_setting_no_see);
		
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(context.getResources().getString(R.string.no_see));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		mLoading = (View) findViewById(R.id.me_setting_no_see_loading);
		back.setOnClickListener(this);
		initView();
		getData();
		
	}
	
	private void initView() {
		pullTOListView = (PullToRefreshListView) findViewById(R.id.me_setting_no_see_listview);
		// Shown in place of the list when it has no rows.
		View empty = ViewTool.initEmptyView(context,
				R.string.empty_no_see, R.drawable.icon_tip_empty);
		pullTOListView.setEmptyView(empty);
		pullTOListView.setOnRefreshListener(this);
		listView = pullTOListView.getRefreshableView();
	}

	private void getData() {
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
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every reply first ends the pull animation and hides both the removal overlay and the
			// initial loading view.
			pullTOListView.onRefreshComplete();
			dismissLoading();
			mLoading.setVisibility(View.GONE);
			switch(msg.what){
			case START_SUCCUSS:
				mLoading.setVisibility(View.GONE);
				userRelation = (UserRelation) msg.obj;
				if(userRelation != null){
					// userList holds only this page; the adapter keeps the accumulated rows.
					userList = userRelation.getResults();
					if(adapter == null){
						// adapter is null after refresh, so the first page builds a new adapter
						// that carries the row listener.
						adapter = new NoSeeListAdapter(context,userList,listener,0);
						listView.setAdapter(adapter);
					}
					else{
						adapter.addList(userList);
					}
					
					if(userList != null){
						// A full page of 24 means more may follow, so the cursor moves to its last
						// uid. A shorter page is taken as the end: for example, 10 rows switch the
						// list to PULL_FROM_START only.
						if(userList.size() >= 24){
							startid = userList.get(userList.size() - 1).getUid();
						}
						else{
							pullTOListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}
				break;
			case DELETE_SUCCUSS:
				if(adapter != null){
					// Removes the row chosen in the dialog; positionCount still holds the tapped
					// position.
					adapter.delete(positionCount);
				}
				break;
			default:
				processError(msg.what, (String) msg.obj);
				break;
			}
		}
	};

	
	/**刷新操作,获取新的条目数据*/
	private void refresh(){
		// The cursor and adapter are reset before the request so the reply starts a fresh adapter.
		// Mode BOTH turns pull-up back on after an earlier short page.
		startid = "";
		adapter = null;
		pullTOListView.setMode(PullToRefreshBase.Mode.BOTH);
		ProtocolManager.getUserExcludes(handler, START_SUCCUSS, startid, 24);	
	}
	
	/**加载更多条目*/
	private void loadMore(){
		ProtocolManager.getUserExcludes(handler, START_SUCCUSS, startid, 24);
	}
	
	/**
	 * Position of the last tapped row, shared by the row tap, the ok button and the delete reply.
	 */
	private int positionCount;
	private NoSeeListAdapter.MyNoSeeOnClickListener listener = new NoSeeListAdapter.MyNoSeeOnClickListener() {
		
		@Override
		public void onClick(View v) {
			// While a refresh is pending the adapter is cleared, so the tap is ignored.
			if (adapter == null)
				return;
			// Stored here because ok and the DELETE_SUCCUSS reply run later and need the same row.
			positionCount = getPosition();
			ConfirmDialog.show(context,
					getResources().getString(R.string.remind),
					getResources().getString(R.string.remove_nosee_list), ok,
					cancel);
		}
	};
	
	private View.OnClickListener ok = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			int position = positionCount;
			showLoading(getWindow().getDecorView(), true, 
					getResources().getString(R.string.user_block_exc));
			// Looks up the user by the stored position when the user confirms; the uid is all the
			// delete request needs.
			User user = (User) adapter.getItem(position);
			String uid = user.getUid();
			ProtocolManager.getUserExcludeDelete(handler, DELETE_SUCCUSS, uid);
		}
	};

	private View.OnClickListener cancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ConfirmDialog
			.dismiss(context);
		}
	};
	
	@Override
	public void finish() {
		super.finish();
	}

}
