/*
 * Shows the user's chat conversations in a pull-to-refresh list, with a header above it that can
 * show a create-group panel and up to two group rows: a nearby group (row 1) and the user's own
 * group (row 2). onActivityCreated gets the controller, wires the views, fills the list and asks
 * the server for the current group at the last known location. The reply comes back on the
 * handler, which also reloads the list when a ChatController.MESSAGE arrives. The fields current,
 * group and myGroup are shared by the handler, the activity-result path and onResume, and
 * setHeaderData alone decides which rows are visible.
 */
package com.garretix.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseFragment;
import com.garretix.adapter.ChatFragmentAdapter;
import com.garretix.controller.ChatController;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.Group;
import com.garretix.entity.GroupCurrent;
import com.garretix.entity.IMessageData;
import com.garretix.net.ChatActCallback;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.BendiNotification;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.GroupChatGuideDialog;
import com.garretix.view.LongConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ChatFragment extends BaseFragment {
	
	/**
	 * The same list object the controller returns; each setAdapter call fetches it again and
	 * passes it to the adapter.
	 */
	private List<ChatListItem> chatList;
	private ChatFragmentAdapter chatListAdapter;
	
	private ChatController controller;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	
    private CircleImageView grpup_header_item_ivPhoto;
    private CircleImageView grpup_header_item_ivPhoto_2;
    
    private TextView group_header_item_tvName;
    private TextView group_header_item_tvName_2;
    private TextView grpup_header_item_menbercount;
    private TextView grpup_header_item_menbercount_2;
    private TextView grpup_header_item_tvTime;
    private TextView grpup_header_item_tvTime_2;
    private TextView grpup_header_item_tvContent;
    private TextView grpup_header_item_tvContent_2;
    private RelativeLayout create_group_ly;
    private TextView grpup_header_item_count;
    private TextView grpup_header_item_count_2;
    private TextView create_group_btn;
	private LinearLayout groupHeaderRl1,groupHeaderRl2;
    private ImageView grpup_header_item_status;
    private ImageView grpup_header_item_status_2;
    
    /**
     * The last non-null reply to the group request; its aoi is forwarded whenever the create-group
     * screen is opened.
     */
    private GroupCurrent current;
    /**
     * group is the nearby group from the latest reply; myGroup is the user's own group, taken from
     * that reply or re-read from SysConfigTool.
     */
    private Group group,myGroup;
	
    private ImageView addChat;
    
    /**
     * Hold the last fix; if AmapLocationTool.location is null at request time, the previous values
     * (0.0 before any fix) are sent.
     */
    private double latitude,longitude;
	
    /**
     * Request codes for startActivityForResult: RESULT for the create-group screen, INTENT_RESULT
     * for header row 1, INTENT_MY_RESULT for row 2.
     */
    public static final int RESULT = 69905;
	public static final int INTENT_RESULT = 69906;
	public static final int INTENT_MY_RESULT = 69907;
	public static final int CHAT_LIST_CHANGED = 0x10;
	/**
	 * The what code given to ProtocolManager so the group reply can be told apart in the handler.
	 */
	public static final int GROUP_CURRENT = 0x11;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only views are found here; listeners and the list header are set up in init, which runs
		// from onActivityCreated once the controller exists.
		View chatFragmentLayout = inflater.inflate(R.layout.chat_fragment, container, false);
		addChat = (ImageView) chatFragmentLayout.findViewById(R.id.title_image_right);
		mPullToRefreshListView = (PullToRefreshListView) chatFragmentLayout.findViewById(R.id.chat_fragment_listview);
		mPullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		return chatFragmentLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: init creates listView and adds the header, and setAdapter needs both.
		// Adding the header before the adapter is set also keeps older ListView versions working.
		controller = ChatController.getInstance(context);
		init();
		setAdapter();
		groupCurrent();
	}
	
	/**
	 * On the first call this creates the adapter and binds it; later calls hand over the refreshed
	 * list and notify. Row 2 text is refreshed only when an own group is known.
	 */
	private void setAdapter(){
		chatList = controller.getChatList();
		if(chatListAdapter == null){
			chatListAdapter = new ChatFragmentAdapter(context , callback);
			listView.setAdapter(chatListAdapter);
			chatListAdapter.setData(chatList);
		}else{
			chatListAdapter.setData(chatList);
			chatListAdapter.notifyDataSetChanged();
		}
		
		if(myGroup != null){
			setMyGroupText();
		}
	}
	
	/**
	 * Only toGetProfile does any work, asking the controller for that user's info; the other two
	 * callbacks are empty.
	 */
	ChatActCallback callback = new ChatActCallback() {
		@Override
		public void toGetProfile(String user) {
			controller.getUserInfo(user);
		}

		@Override
		public void setImgProgressListener(int pos,
				ChatController.ImageProgressListener listener) {
		}

		@Override
		public void callback(IMessageData data,boolean isBtn, int pos) {
			
		}
	};
	
	@Override
	public void onClick(View v) {
		// A repeat tap that CommonTool.isFastDoubleClick(300) flags is ignored.
		if(!CommonTool.isFastDoubleClick(300)){
			switch (v.getId()) {
			case R.id.title_image_right:
				Intent intent = new Intent("com.garretix.chat.add_chat");
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Confirm button of the dialog createGroup shows when an own group is already saved; it still
	 * opens the create screen under RESULT.
	 */
	View.OnClickListener okClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			Intent intent = new Intent("com.garretix.chat.create_group");
			intent.putExtra("aoi", current.getAoi());
			startActivityForResult(intent, RESULT);
		}
	};
	
	View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	
	/**
	 * With a saved own group the user must confirm first (the dialog names that group); otherwise
	 * the create screen opens directly. Both paths use the RESULT request code.
	 */
	private void createGroup(){
		Group groupMy = SysConfigTool.getMyGroup();
		if(groupMy != null){
			ConfirmDialog.show(context, getResources().getString(R.string.remind),
					String.format(getResources().getString(R.string.create_add_group_reply),groupMy.getName()),
					okClick,cancelClick);
		}else{
			Intent intent = new Intent("com.garretix.chat.create_group");
			intent.putExtra("aoi", current.getAoi());
			startActivityForResult(intent, RESULT);
		}
	}
	
    /**
     * header fills row 1 and my fills row 2; a null argument hides its row. When the hide-group
     * setting is on, both rows are hidden whatever is passed. Each shown row is tagged with its
     * Group so createOnc can pass it on.
     */
    private void setHeaderData(Group header,Group my) {  
    	
    	if(SysConfigTool.getHideGroupSetting()){
    		
    		groupHeaderRl1.setVisibility(View.GONE);
    		groupHeaderRl2.setVisibility(View.GONE);
    		
    	}else{
    		if(header == null){
    			groupHeaderRl1.setVisibility(View.GONE);
    		}else{
    			groupHeaderRl1.setVisibility(View.VISIBLE);
	    		ImageLoaderTool.display(grpup_header_item_ivPhoto, header.getCover(), 
		        		R.drawable.morentu,"_middle",null);
    			String groupName = header.getName();
    			if(groupName != null){
					// Long names are cut: a name whose calculateLength is 20 becomes subStr(name,
					// 16) followed by three dots.
					if(StringTool.calculateLength(groupName)>16){
						groupName = StringTool.subStr(groupName,16)+"...";
					}
    			}
	    		group_header_item_tvName.setText(groupName);
	    		grpup_header_item_menbercount.setText("("+header.getMembers()+")");
	    		String f = getResources().getString(R.string.add_groupchat_reply);
	    		// Row 1 shows a formatted invitation with the member count, not a message preview.
	    		grpup_header_item_tvContent.setText(String.format(f,header.getMembers()));
	    		groupHeaderRl1.setTag(header);
    		}
    		if(my == null){
    			groupHeaderRl2.setVisibility(View.GONE);
    		}else{
    			groupHeaderRl2.setVisibility(View.VISIBLE);
        		ImageLoaderTool.display(grpup_header_item_ivPhoto_2, my.getCover(), 
        				R.drawable.morentu,"_middle",null);
    			String groupName = my.getName();
    			if(groupName != null){
					if(StringTool.calculateLength(groupName)>16){
						groupName = StringTool.subStr(groupName,16)+"...";
					}
    			}
        		group_header_item_tvName_2.setText(groupName);
        		grpup_header_item_menbercount_2.setText("("+my.getMembers()+")");
        		// The row 2 preview comes from the last group message: type 0 gives its text, type
        		// 1 gives a bracketed picture label, and any other type gives an empty string.
        		// With no message or no grpid, the invitation text is shown instead.
        		IMessageData data = controller.getLastGroupChat(my.getId());
        		if(data != null && data.getGrpid() != null){
        			String con = "";
        			if(data.getType() == 0){
        				if(data.getContent() != null){
        					con = data.getContent().getTextmessage();
        				}
        			}else if(data.getType() == 1){
        				con = "["+getResources().getString(R.string.picture)+"]";
        			}
        			FaceConversionTool.bindEmotionText(context, con, grpup_header_item_tvContent_2);
        		}else{
            		grpup_header_item_tvContent_2.setText(getResources().getString(R.string.add_groupchat_reply_2));
        		}
        		groupHeaderRl2.setTag(my);
    		}
    	}
    } 
    
    /**
     * Called at start and on every pull-to-refresh.
     */
    private void groupCurrent(){
    	if(AmapLocationTool.location != null){
    		latitude = AmapLocationTool.location.getLatitude();
        	longitude = AmapLocationTool.location.getLongitude();
    	}
		// The reply arrives on handler with what GROUP_CURRENT and a GroupCurrent in obj.
		ProtocolManager.getGroupeCurrent(handler, GROUP_CURRENT, latitude, longitude);
    }
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Messages that arrive while context is null are dropped before any view is touched.
			if(context == null){
				return;
			}
			// Every message ends the refresh spinner, so a pull completes when the group reply
			// arrives.
			mPullToRefreshListView.onRefreshComplete();
			
			switch (msg.what) {
			case ChatController.MESSAGE:
				setAdapter();
				break;
			case GROUP_CURRENT:
				
				current = (GroupCurrent) msg.obj;
				
				// A null reply leaves current, the groups and the header unchanged.
				if(current != null){
					group = current.getGroup();
					myGroup = current.getMyGroup();
					
					// With no nearby group the create panel is shown and only row 2 can appear.
					if(group == null){
						create_group_ly.setVisibility(View.VISIBLE);
						setHeaderData(null, myGroup);
					}else{
						create_group_ly.setVisibility(View.GONE);
						if(myGroup != null){
							// When the nearby group is the user's own group, only row 2 is shown,
							// so the same group does not appear twice.
							if(TextUtils.equals(group.getId(), myGroup.getId())){
								setHeaderData(null, myGroup);
							}else{
								setHeaderData(group, myGroup);
							}
						}else{
							setHeaderData(group, null);
						}
					}
					// The saved value is what createGroup, resultGroup and the hide dialog read
					// later; a reply without an own group saves null.
					SysConfigTool.saveMyGroup(myGroup);
				}
				
				break;
			}
		};
	};
	
	
    /**
     * Fills row 2's unread badge, time, preview and status icon. The caller must ensure myGroup is
     * not null.
     */
    private void setMyGroupText() {
    	int unRead = SysConfigTool.getGroupUnread(myGroup.getId());
    	if(unRead > 0){
    		grpup_header_item_count_2.setVisibility(View.VISIBLE);
    	}else{
    		grpup_header_item_count_2.setVisibility(View.GONE);
    	}
		IMessageData data = controller.getLastGroupChat(myGroup.getId());
		if(data != null){
			long t = data.getCreated();
			// A zero created value falls back to DateTool.getCurrentTime()/1000, so the label
			// shows the present time rather than a zero timestamp.
			if(t == 0){
				t = DateTool.getCurrentTime()/1000;
			}
			String time = DateTool.LocalAndCommentDate(t);
			grpup_header_item_tvTime_2.setText(time);
			String con = "";
			if(data.getType() == 0){
				if(data.getContent() != null){
					con = data.getContent().getTextmessage();
				}
			}else if(data.getType() == 1){
				con = "["+getResources().getString(R.string.picture)+"]";
			}
			FaceConversionTool.bindEmotionText(context, con, grpup_header_item_tvContent_2);
			long status = data.getStatus();
			// The status icon is shown only for status -1 or 1 and hidden for every other value.
			if(status == -1 || status == 1){
				grpup_header_item_status_2.setVisibility(View.VISIBLE);
			}else{
				grpup_header_item_status_2.setVisibility(View.GONE);
			}
		}
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing happens unless the result is RESULT_OK and carries an Intent. reGroup, read from
		// the "group" extra, may still be null.
		if (resultCode == android.app.Activity.RESULT_OK && data != null) {
			Group reGroup = (Group) data.getSerializableExtra("group");
			switch (requestCode) {
				case INTENT_RESULT:
					if(reGroup != null){
						resultGroup(reGroup);
					}
					break;
				case INTENT_MY_RESULT:
					// myGroup is re-read from SysConfigTool. If one is still saved, row 2 shows
					// the returned group, and row 1 shows the nearby group unless its id matches
					// the saved own group.
					myGroup = SysConfigTool.getMyGroup();
					if(myGroup != null){
						if(group != null){
							if(TextUtils.equals(group.getId(), myGroup.getId())){
								setHeaderData(null, reGroup);
							}else{
								setHeaderData(group, reGroup);
							}
						}else{
							setHeaderData(null, reGroup);
						}
					}else{
						// With no saved own group, row 2 is hidden. Row 1 shows the returned group
						// if its id matches the nearby group, otherwise the nearby group; with no
						// nearby group both rows are hidden.
						if(reGroup != null){
							if(group != null){
								if(TextUtils.equals(group.getId(), reGroup.getId())){
									setHeaderData(reGroup, null);
								}else{
									setHeaderData(group, null);
								}
							}else{
								setHeaderData(null, null);
							}
						}else{
							setHeaderData(group, null);
						}
					}
					
					break;
				case RESULT:
					// After a create result the create panel is hidden even if no group came back.
					create_group_ly.setVisibility(View.GONE);
					if(reGroup != null){
						resultGroup(reGroup);
					}
					break;
			}
		}
	}

	/**
	 * Example: if reGroup has the saved own group's id, only row 2 shows it; otherwise reGroup
	 * goes in row 1 and the saved group in row 2, or row 2 is hidden when none is saved.
	 */
	private void resultGroup(Group reGroup){
		myGroup = SysConfigTool.getMyGroup();
		if(myGroup != null){
			if(TextUtils.equals(reGroup.getId(), myGroup.getId())){
				setHeaderData(null, reGroup);
			}else{
				setHeaderData(reGroup, myGroup);
			}
		}else{
			setHeaderData(reGroup, null);
		}
	}
	
	
	private void init(){
		listView = mPullToRefreshListView.getRefreshableView();
		addChat.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because of the added header, ListView.getAdapter() returns a wrapper whose
				// getItem counts the header and returns null for it, so the null check skips
				// header taps.
				ChatListItem item = (ChatListItem) listView.getAdapter().getItem(position);
				if(item != null){
					Intent intent = new Intent("com.garretix.chating");
					intent.putExtra("user", item.getUser());
					getActivity().startActivity(intent);
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ChatListItem data = (ChatListItem) listView.getAdapter().getItem(position);
				// The first button only closes the dialog; the second closes it and asks the
				// controller to delete the entry.
				LongConfirmDialog.show(context,1118483,getResources().getString(R.string.cope),
						getResources().getString(R.string.delete), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
							}
				},new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LongConfirmDialog.dismiss(context);
						controller.deleteChatList(data);
					}
				});
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		// Only pulling down from the top is allowed, and each pull reruns the group request.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				groupCurrent();
			}
		});
		initHeaderView();
	}
	  
	private void initHeaderView() {
		// myGroup is loaded from storage here so the setAdapter call right after init can fill row
		// 2 before any server reply.
		myGroup = SysConfigTool.getMyGroup();
		View headerView = LayoutInflater.from(context).inflate(R.layout.group_listview_header, null);
		listView.addHeaderView(headerView);
		create_group_ly = (RelativeLayout) headerView.findViewById(R.id.group_create_layout);
		create_group_btn = (TextView) create_group_ly.findViewById(R.id.create_group_btn);
		
		groupHeaderRl1 = (LinearLayout) headerView.findViewById(R.id.grpup_header_rl1);
		grpup_header_item_ivPhoto = (CircleImageView) headerView.findViewById(R.id.grpup_header_item_ivPhoto);
		
		grpup_header_item_count = 	(TextView) headerView.findViewById(R.id.grpup_header_item_count);
		
		group_header_item_tvName = (TextView) headerView.findViewById(R.id.grpup_header_item_tvName);
		grpup_header_item_menbercount = (TextView) headerView.findViewById(R.id.grpup_header_item_menbercount);
		grpup_header_item_tvTime = (TextView) headerView.findViewById(R.id.grpup_header_item_tvTime);
		grpup_header_item_status = (ImageView) headerView.findViewById(R.id.grpup_header_item_status);
		grpup_header_item_tvContent = (TextView) headerView.findViewById(R.id.grpup_header_item_tvContent);
		
		
		groupHeaderRl2 = (LinearLayout) headerView.findViewById(R.id.grpup_header_rl2);
		grpup_header_item_ivPhoto_2 = (CircleImageView) headerView.findViewById(R.id.grpup_header_item_ivPhoto_2);
		grpup_header_item_count_2 = (TextView) headerView.findViewById(R.id.grpup_header_item_count_2);
		
		group_header_item_tvName_2 = (TextView) headerView.findViewById(R.id.grpup_header_item_tvName_2);
		grpup_header_item_menbercount_2 = (TextView) headerView.findViewById(R.id.grpup_header_item_menbercount_2);
		grpup_header_item_tvTime_2 = (TextView) headerView.findViewById(R.id.grpup_header_item_tvTime_2);
		grpup_header_item_status_2 = (ImageView) headerView.findViewById(R.id.grpup_header_item_status_2);
		grpup_header_item_tvContent_2 = (TextView) headerView.findViewById(R.id.grpup_header_item_tvContent_2);
		
		// One click listener serves all three views and dispatches on view id; both rows share one
		// long-click listener.
		create_group_btn.setOnClickListener(createOnc);
		groupHeaderRl1.setOnClickListener(createOnc);
		groupHeaderRl2.setOnClickListener(createOnc);
		groupHeaderRl1.setOnLongClickListener(longClick);
		groupHeaderRl2.setOnLongClickListener(longClick);
	}
	
	View.OnClickListener createOnc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that CommonTool.isFastDoubleClick(500) flags are ignored here.
			if(!CommonTool.isFastDoubleClick(500)){
				switch (v.getId()) {
					case R.id.create_group_btn:
						createGroup();
						break;
					case R.id.grpup_header_rl1:
						Intent mIntent = new Intent("com.garretix.chat.group_chatting");
						// The Group tag comes from setHeaderData, and the request code chosen here
						// decides how onActivityResult applies the returned group.
						mIntent.putExtra("group", (Group)groupHeaderRl1.getTag());
						startActivityForResult(mIntent, INTENT_RESULT);
						break;
					case R.id.grpup_header_rl2:
						Intent mIntent2 = new Intent("com.garretix.chat.group_chatting");
						mIntent2.putExtra("group", (Group)groupHeaderRl2.getTag());
						startActivityForResult(mIntent2, INTENT_MY_RESULT);
						break;
				}
			}
		}
	};
	
	/**
	 * Long-pressing either row asks whether to hide group chat; ok and cancel handle the answer.
	 */
	private void headerLongClick(){
		String hint = getResources().getString(R.string.whether_hide_groupchat);
		ConfirmDialog.show(context, getResources().getString(R.string.remind), hint, ok, cancel);
	}
	
	View.OnLongClickListener longClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
				case R.id.grpup_header_rl1:
					headerLongClick();
					break;
				case R.id.grpup_header_rl2:
					headerLongClick();
					break;
			}
			return true;
		}
	};
	
	/**
	 * Quits the saved own group through the controller (if one is saved), clears it, and turns on
	 * the hide setting. From then on setHeaderData keeps both rows hidden, after which the guide
	 * dialog is shown.
	 */
	View.OnClickListener ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			if(SysConfigTool.getMyGroup() != null){
				controller.groupQuit(SysConfigTool.getMyGroup().getId());
			}
			SysConfigTool.saveMyGroup(null);
			SysConfigTool.saveHideGroupSetting(true);
			setHeaderData(null, null);
			GroupChatGuideDialog.show(context, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupChatGuideDialog.dim();
				}
			});
		}
	};
	
	
	View.OnClickListener cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Work is done only when logged in: the handler is registered, the list is reloaded, the
		// nearby group is reapplied through resultGroup, and message notifications are cancelled.
		if(SysConfigTool.isLogin()){
			controller.setChatFraHandler(handler);
			setAdapter();
			if(group!=null){
				resultGroup(group);
			}
			BendiNotification.cancelMessageNotify(context);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears the handler registered in onResume, so a paused fragment gets no
		// ChatController.MESSAGE updates.
		controller.setChatFraHandler(null);
	}
}
