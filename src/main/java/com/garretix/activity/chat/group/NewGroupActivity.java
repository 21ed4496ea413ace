/*
 * Lets the user pick contacts for a new chat group. Contacts come from ChatController's cached
 * list, or, when that is empty, from ProtocolManager.getIMFriends. The handler puts them into a
 * sectioned expandable list. SelectableContactAdapter keeps the chosen-contacts strip and the
 * confirm text in step with the selection. The `users` field holds the full unfiltered list that
 * the handler and the search watcher share. Each search edit filters that list through
 * ListTool.getmDataSub. The index bar jumps to a letter's section and shows the letter in a popup,
 * and it is hidden while the soft keyboard is up.
 */
package com.garretix.activity.chat.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import com.garretix.view.indexbar.AssortView;
import com.garretix.view.indexbar.SectionIndex;
import com.garretix.view.indexbar.SelectableContactAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.List;

public class NewGroupActivity extends BaseActivity {

	private EditText searchEdit;
	private TextView confirmText;
	private AssortView indexBar;
	private PullToRefreshExpandableListView listView;
	private SelectableContactAdapter adapter;
	private HorizontalScrollView chooseScroll;
	private LinearLayout chooseLayout;

	/**
	 * This is the full contact list. Every filter starts from it rather than from what the adapter
	 * currently shows.
	 */
	private List<User> users;
	private ChatController contactManager;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context == null)
				return;
			switch (msg.what) {		
			// This is posted by loadContacts when the cache already has users. It shows the cached
			// list unfiltered.
			case 272:
				adapter.setData(users);
				adapter.refresh();
				expandAllGroups();
				break;
			// This is the reply to fetchContacts. It ends the refresh spinner, applies whatever
			// search text is already typed, and saves the list to ChatController so later opens
			// can use the cache.
			case 69905:
				listView.onRefreshComplete();
				UserRelation userRelation = (UserRelation) msg.obj;
				// A null reply keeps the previous list and adapter data unchanged.
				if (userRelation != null) {
					users = userRelation.getResults();
					adapter.setData(ListTool.getmDataSub(searchEdit.getText().toString().trim(), users));
					adapter.refresh();
					contactManager.saveUserList(users);
					expandAllGroups();
				}
				break;
			}
		}
	};
	
	/**
	 * This runs after every data change so all contact rows stay visible. The group count is read
	 * from the adapter after the new data is set.
	 */
	private void expandAllGroups() {
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.getRefreshableView().expandGroup(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chat_group);
		// The keyboard starts hidden even though the layout contains the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initViews();
		initListeners();
		loadContacts();
	}
	
	private void initViews() {	
		((TextView)findViewById(R.id.new_chat_group_title)).setText(context.getResources().getString(R.string.new_chat_group));
		findViewById(R.id.new_chat_group_tvCancel).setOnClickListener(this);
		confirmText = (TextView)findViewById(R.id.new_chat_group_tvOk);
		confirmText.setOnClickListener(this);
		listView = (PullToRefreshExpandableListView) findViewById(R.id.elist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowIndicator(false);
		chooseScroll = (HorizontalScrollView) findViewById(R.id.chooseView);
		chooseLayout = (LinearLayout) findViewById(R.id.chooseLayout);
		// The adapter gets the strip, its scroll container and the confirm text so it can update
		// them itself as contacts are ticked.
		adapter = new SelectableContactAdapter(context, chooseScroll, chooseLayout, confirmText);
		listView.getRefreshableView().setAdapter(adapter);
		indexBar = (AssortView) findViewById(R.id.assort);
		searchEdit = (EditText) findViewById(R.id.new_chat_group_etSearch);
	}
	
	private void initListeners() {	
		indexBar.setOnTouchAssortListener(new AssortView.OnAssortTouchListener() {
			// These fields live as long as the listener, so they carry over across drag events.
			// The popup is created on the first letter of a drag, and onTouchUp dismisses it and
			// clears it, so the next drag builds a new one.
			SectionIndex<String, User> index = null;
			PopupWindow popupWindow;
			View popupView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView contentText = (TextView) popupView.findViewById(R.id.content);

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter != null)
					index = adapter.getSectionIndex().getIndex();
				if (index != null) {
					int position = index.getPosition(s);
					// For a letter with no section, the position is -1. The list does not move,
					// but the popup still shows the letter.
					if (position != -1) {
						listView.getRefreshableView().setSelectedGroup(position);
					}
					if (popupWindow != null) {
						contentText.setText(s);
					} else {
						// The popup is a fixed 150×150 px, not focusable, and centred on the
						// window.
						popupWindow = new PopupWindow(popupView, 150, 150,false);
						popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					contentText.setText(s);
				}
			}

			@Override
			public void onTouchUp() {
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
		// The index bar is hidden while the keyboard is shown so it does not sit over the search
		// results.
		OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean isShow) {
				if (isShow) {
					indexBar.setVisibility(View.GONE);
				} else {
					indexBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Pulling to refresh ends at once and does not reload contacts.
				listView.onRefreshComplete();
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the box, re-filters from the full users list
				// through getmDataSub, then re-expands all groups.
				String keyword = searchEdit.getText().toString().trim();
				if (keyword != null){
					List<User> filterList = ListTool.getmDataSub(keyword, users);
					adapter.setData(filterList);
				} else {
					adapter.setData(users);
				}
				adapter.refresh();
				expandAllGroups();
			}
		});
	}
	
	private void fetchContacts(){
		// The reply arrives on the handler under message code 69905.
		ProtocolManager.getIMFriends(handler, 69905, null);
	}
	
	private void loadContacts() {
		// contactManager is set here, before any 69905 reply can reach the handler that uses it.
		contactManager = ChatController.getInstance(context);
		users = contactManager.getChatUserList();
		// A null or empty cache falls back to the network fetch.
		if (users != null && users.size() > 0){
			// The message is queued, so the adapter is filled only after onCreate returns.
			handler.sendEmptyMessage(272);
		} else{
			fetchContacts();
		}
	}

	@Override
	public void onClick(View v) {
		// The confirm view has no case here, so taps on it get only the base handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.new_chat_group_tvCancel:
			finish();
			break;
		default:
			break;
		}
	}
}
