/*
 * Lists chat contacts grouped under index letters in a pull-to-refresh expandable list, with a
 * side index bar, a search box and a tap that opens a chat with the picked user. Data comes first
 * from the ChatController cache; when that is empty, or on pull-to-refresh, it is fetched with
 * ProtocolManager.getIMFriends, and the handler saves server results back to the cache. Each data
 * change builds a new ChatIndexbarListAdapter and expands every group. The index bar hides while
 * the soft keyboard is visible.
 */
package com.garretix.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.garretix.tools.ListTool;
import com.garretix.tools.OnKeyboardVisibilityTool;
import com.garretix.view.ClearAutoCompleteText;
import com.garretix.view.indexbar.AssortView;
import com.garretix.view.indexbar.ChatIndexbarListAdapter;
import com.garretix.view.indexbar.HashList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

public class ChatAddPersonActivity extends BaseActivity {
	private ImageButton back;
	private PullToRefreshExpandableListView ptrListView;
	private AssortView assortView;
	/**
	 * Inner list of ptrListView; adapters are set on it directly.
	 */
	private ExpandableListView listView ;
	private ChatIndexbarListAdapter adapter;
	private ChatController chatContorller;
	private ClearAutoCompleteText mClearAutoCompleteText;
	/**
	 * Full unfiltered contact list, from the cache or the last server reply; search filtering
	 * always starts from it.
	 */
	private List<User> userList;
	
	/**
	 * Handler what codes: one for a cache load, one for a server reply.
	 */
	private static final int GET_DATA_FROM_DB = 0x0110;
	private static final int GET_DATA_FROM_SERVER = 0x11111;
	
	/**
	 * Expands every group of the current adapter; it runs after each setAdapter so all users stay
	 * visible without tapping a header.
	 */
	private void expand(){
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_indexbar_list_activity);
		// Keeps the keyboard hidden when the screen opens, even though it has a search box.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	
	private void initView() {
		back=(ImageButton) findViewById(R.id.setting_title_back);
		back.setOnClickListener(this);
		ptrListView = (PullToRefreshExpandableListView)findViewById(R.id.elist);
		ptrListView.setShowIndicator(false);
		listView = ptrListView.getRefreshableView();
		
		assortView = (AssortView)findViewById(R.id.assort);
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			// The popup content is inflated once per listener and reused; text shows the touched
			// index letter.
			View layoutView = LayoutInflater.from(context).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text =(TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow ;
			
			// Releasing the index bar dismisses the popup and clears it, so the next touch creates
			// a new one.
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}
			
			public void onTouchAssortListener(String str) {
				HashList<String, User> hashList = null;
				if (adapter != null){
					hashList = adapter.getAssort().getHashList();
				}
				if (hashList != null) {
					// indexOfKey gives the group position of the touched letter; on -1 the list
					// does not move, but the letter is still shown.
					int position = hashList.indexOfKey(str);
					if (position != -1) {
						listView.setSelectedGroup(position);
					}
					if (popupWindow != null) {
						text.setText(str);
					}else{
						// A 150 by 150 pixel popup centered on the window, created without focus.
						popupWindow = new PopupWindow(layoutView, 150, 150, false);
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					text.setText(str);
				}
			}
		});
		
		mClearAutoCompleteText=(ClearAutoCompleteText) findViewById(R.id.etSerach);
		mClearAutoCompleteText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable mEdittable) {
				// Each edit rebuilds the adapter from the full userList, filtered by the trimmed
				// search text.
				String s=mClearAutoCompleteText.getText().toString().trim();
				if(s!=null){
					List<User> mList = ListTool.getmDataSub(s, userList);
					adapter = new ChatIndexbarListAdapter(context, mList);
					listView.setAdapter(adapter);
				}else{
					adapter = new ChatIndexbarListAdapter(context, userList);
					listView.setAdapter(adapter);
				}
				expand();
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The row's tvName tag must hold its User. The chat is opened through the
				// "com.garretix.chating" action.
				User user = (User) v.findViewById(R.id.tvName).getTag();
				Intent intent = new Intent("com.garretix.chating");
				intent.putExtra("user", user);
				startActivity(intent);
				// Finishing here removes the picker, so it does not stay under the chat screen.
				ChatAddPersonActivity.this.finish();
				return false;
			}
		});
		
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				//获取服务器数据
				getDataFromServer();
			}
		});

		OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener(){
			@Override
			public void onVisibilityChanged(boolean visible) {
				if(visible){
					assortView.setVisibility(View.GONE);
				}else{
					assortView.setVisibility(View.VISIBLE);
				}
			}});

		//获取本地数据
		getLocalData();
	}
	
	/**
	 * 获取本地数据
	 */
	private void getLocalData() {
		chatContorller = ChatController.getInstance(context);
		// A null or empty cached list sends the screen to the server instead.
		userList = chatContorller.getChatUserList();
		if(userList!=null&&userList.size()>0){
			//有本地数据，则随意加载，减少时间
			handler.sendEmptyMessage(GET_DATA_FROM_DB);
		}else{
			getDataFromServer();
		}
	}

	/**
	 * 获取服务器数据
	 */
	private void getDataFromServer() {
		// The reply arrives on handler with what GET_DATA_FROM_SERVER and a UserRelation, possibly
		// null, in obj.
		ProtocolManager.getIMFriends(handler, GET_DATA_FROM_SERVER, null);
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
	public void finish() {
		super.finish();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(context!=null){
				switch(msg.what){
					case GET_DATA_FROM_SERVER:
						// The refresh indicator is stopped even when the reply is null, so a
						// failed fetch does not leave it spinning.
						ptrListView.onRefreshComplete();
						UserRelation userRelation=(UserRelation)msg.obj;
						if(userRelation!=null){
							ChatAddPersonActivity.this.userList=userRelation.getResults();
							// Server data is filtered by the current search text so an open search
							// stays applied; the cache path below shows the whole list.
							adapter = new ChatIndexbarListAdapter(context, ListTool.getmDataSub(mClearAutoCompleteText.getText().toString().trim(), ChatAddPersonActivity.this.userList));
							listView.setAdapter(adapter);
							//获取数据后，保存数据到本地
							chatContorller.saveUserList(ChatAddPersonActivity.this.userList);
							//展开更新数据
							expand();
						}
						break;
					case GET_DATA_FROM_DB:
						adapter = new ChatIndexbarListAdapter(context, userList);
						listView.setAdapter(adapter);
						//展开更新数据
						expand();
						break;
				}
			}
		}
	};
}
