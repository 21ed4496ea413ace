/*
 * Shows and sends messages for one group chat, taken from the intent's "group" extra. onCreate
 * builds the views, sets the title and the join-or-input bar, and asks ProtocolManager for member
 * avatars and the latest messages. It then posts MESSAGE to the handler, which loads the first
 * page from ChatController. The handler is the hub for server replies (MEMBERS, LAST_MESSAGES) and
 * controller events (GROUP_JOIN, GROUP_MESSAGE, ADD_GROUP_MEMBERS); it is registered with the
 * controller in onResume and cleared in onStop. Text and image sends go through ChatTool to build
 * a message and then through the controller, and finish() always unsubscribes from the group.
 */
package com.garretix.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.GroupChatAdapter;
import com.garretix.common.L;
import com.garretix.controller.ChatController;
import com.garretix.entity.Group;
import com.garretix.entity.GroupMessage;
import com.garretix.entity.IMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.net.ChatActCallback;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.IMessageBase;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.ChatTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.LongConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：群聊天页面
 */
public class GroupChattingActivity extends BaseActivity {
	/** 选择图片 **/
	private static final int CHOOSE_PHOTO = 17;
	/** 拍照 **/
	private static final int TAKE_PHOTO = 18;
	/** 最后一次消息 **/
	private static final int LAST_MESSAGES = 21;
	/**
     * 群设置返回标记
     */
    private final static int GROUP_SETTING_RESULT = 0x1116;
	protected static final int MAX_COMMENT_COUNT = 0;
	private ListView listView;
	private ImageButton back;
	private TextView title;
	private ImageView addImage;
	private TextView send;
	private CheckBox face;
	private FaceRelativeLayout faceRL;
	private EditText input;
	private LinearLayout addImageLayout;
	private ImageButton imageCamera;
	private ImageButton imageGallery;
	private ImageView groupSetting;
	/** 群信息 **/
	private Group group;
	private RelativeLayout joinRl;
	private Button joinBtn;
	private String inputStr;
	private File imageFile;
	private ImageSize imageSize;
	private ChatController controller;
	private List<IMessageData> chats;
	private GroupChatAdapter groupChatAdapter;
	/**
	 * Row count of the first page and of each older page fetched when the list is scrolled to the
	 * top.
	 */
	private int PAGE_SIZE = 50;
	/**
	 * Extra rows added to the adapter's count when a MESSAGE event reloads the list. LAST_MESSAGES
	 * sets it to the number of server messages, or 1 when none arrive; with 50 rows shown and 3
	 * fetched, the reload asks for 53.
	 */
	private int PAGE_SIZE_ADD = 1;
	/** 当前用户 **/
	private User me;
	/** 头像集合 **/
	private TypedArray head_ids;
	/** 默认头像数量 **/
	private final static int HEAD_NUM = 8;
	/**
	 * Filled in initView from head_ids, so slot i shows member i in setheadViews.
	 */
	private ImageView[] imagHeads = new ImageView[HEAD_NUM];
	private LinearLayout groupInputRl;
	/** 头像布局 **/
	private RelativeLayout headLayout;
	/** 成员 **/
	private final static int MEMBERS = 1118481;
	/**
	 * Member list from the most recent MEMBERS reply.
	 */
	private List<User> userList;
	/** 是否加入 */
	private boolean isJoin;
	/**
	 * initView must run before setGroupData, because setTitleCount writes to title; group from the
	 * intent is dereferenced here without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_activity);
		group = (Group) getIntent().getSerializableExtra("group");
		me = SysConfigTool.getUser();
		controller = ChatController.getInstance(context);
		
		initView();
		setGroupData(group);
		getMembers();
		getLastMessages();

		// The first page loads through the same handler path as later MESSAGE events; with no
		// adapter yet the count is 0, so PAGE_SIZE rows are read.
		handler.sendEmptyMessage(ChatController.MESSAGE);
	}
	
	/** 调用相册 **/
	private void doPickPhotoFromGallery(int requestCode) {
		// The in-app picker returns the chosen image as a File in the "image" extra, read in
		// onActivityResult under CHOOSE_PHOTO.
		Intent intent = new Intent("com.garretix.local.photo_choose");
		intent.putExtra("msgsend", true);
		startActivityForResult(intent,requestCode);
	}
	/** 拍照 **/
	private void doTakePhoto(int reauestCode){
		try {
			if(!DeviceTool.isHasSDCard()){
				String toast = getResources().getString(R.string.not_found_SD);
				CommonTool.showToast(context, toast);
				return;
			}
			
			// 创建用于存储照相图片的文件
			imageFile = PhotoTool.createImageFile();
			// Any earlier file at that path is deleted and an empty one is created, so the camera
			// writes into a fresh file; the field keeps it for the TAKE_PHOTO result.
			if (imageFile.exists()) {
				imageFile.delete();
			}
			imageFile.createNewFile();
			// 把文件地址转换成Uri格式
			Uri takePhotoUri = Uri.fromFile(imageFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 设置系统相机拍摄照片完成后图片文件的存放地址
			intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
			startActivityForResult(intent, reauestCode);
		} catch (Exception e) {
			e.printStackTrace();
			CommonTool.showToast(context, "fail");
		}
	}
	/** 发送文本消息 **/
	private void sendTextMsg(IMessageData data,int isRecent) {
		IMessageBase m = ChatTool.createChatMsg(data, 1,isRecent);
		controller.sendMsg(m);
		// isRecent 0 is a new message, so it is appended to the list; a resend (1) is already
		// shown and is not added again.
		if(m.isRecent() == 0){
			// Copies the text into textmessage, the field the long-press copy action reads.
			m.getData().getContent().setTextmessage(m.getData().getContent().getText());
			notifyDataSetChanged(m.getData());
		}
	}
	/**
	 * Two modes: with null data it builds a new image message from imageFile and imageSize, then
	 * clears both fields so the next send needs a new file; with non-null data it resends, drops
	 * the image path and marks the message recent.
	 */
	private void toSendImage(IMessageData data) {
		int isRecent = 0;
		if(data == null){
			if (null == imageFile || !imageFile.exists()) {
				CommonTool.showToast(context, "fail");
				return;
			}
			data = createMsgData(1);
			imageFile = null;
			imageSize = null;
		}else{
			isRecent = 1;
			data.setImagePath(null);
		}
		IMessageBase base = ChatTool.createChatMsg(data, 1,isRecent);
		doSendImage(base);
	}
	private void doSendImage(IMessageBase base){
		if(base.isRecent() == 0){
			notifyDataSetChanged(base.getData());
		}
		controller.sendImage(base);
	}
	/**
	 * 创建数据
	 * @param msgType
	 * @return
	 */
	private IMessageData createMsgData(int msgType) {
		// Reads the current inputStr, imageFile and imageSize fields; onClick passes 0 for text
		// and toSendImage passes 1 for images.
		IMessageData data = ChatTool.createChatData(1, msgType, group.getId(),
				inputStr, imageFile, imageSize);
		return data;
	}
	private void notifyDataSetChanged(IMessageData data){
		groupChatAdapter.addItem(data);
		groupChatAdapter.notifyDataSetChanged();
	}
	private void checkInputStr(String str) {
		// Text that is empty or only whitespace keeps the image button showing instead of send,
		// but is still stored in inputStr.
		if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
			send.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.GONE);
		} else {
			send.setVisibility(View.GONE);
			addImage.setVisibility(View.VISIBLE);
		}
		inputStr = str;
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; after a cancelled camera shot imageFile still points to
		// the empty file.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// An OK result from the settings screen is taken as leaving the group: quit, clear the
			// saved group, lower the count by one, return the group and close.
			case GROUP_SETTING_RESULT:
				//退出群
				controller.groupQuit(group.getId());
				SysConfigTool.saveMyGroup(null);
				group.setMembers(group.getMembers()-1);
				setResut(group);
				finish();
				break;
			case CHOOSE_PHOTO:
				if (data != null) {
					imageFile = (File) data.getSerializableExtra("image");
					imageSize = BitmapTool.getImgSize(imageFile);
					toSendImage(null);
				}
				break;
			case TAKE_PHOTO:
				// The camera wrote into the imageFile set by doTakePhoto; the media scanner
				// broadcast lets other apps see the new picture.
				imageSize = BitmapTool.getImgSize(imageFile);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(imageFile);
				intent.setData(uri);
				sendBroadcast(intent);
				toSendImage(null);
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send://发送文本消息
			// Uses inputStr from the text watcher; clearing the input afterwards fires the watcher
			// again, which hides send.
			IMessageData data = createMsgData(0);
			if(data != null){
				this.sendTextMsg(data,0);
			}
			input.setText("");
			break;
		case R.id.chat_activity_back:
			setResut(group);
			finish();
			break;
		case R.id.chat_send_image_camera://拍照
			// Clicks within 800 ms of the previous one are dropped, so one tap cannot open two
			// screens.
			if(!CommonTool.isFastDoubleClick(800)){
				doTakePhoto(TAKE_PHOTO);
			}
			break;
		case R.id.chat_send_image_gallery://选择图片
			if(!CommonTool.isFastDoubleClick(800)){
				doPickPhotoFromGallery(CHOOSE_PHOTO);
			}
			break;

		case R.id.group_chat_activity_setting://群设置
			if(!CommonTool.isFastDoubleClick(800)){
				Intent intentSetting = new Intent("com.garretix.chat.group_setting");
				intentSetting.putExtra("group", group);
				startActivityForResult(intentSetting, GROUP_SETTING_RESULT);
			}
			break;
		case R.id.head_ly://成员
			if(!CommonTool.isFastDoubleClick(800)){
				Intent intentM = new Intent("com.garretix.chat.group_menbers");
				intentM.putExtra("groupid", group.getId());
				context.startActivity(intentM);
			}
			break;
		case R.id.group_chat_activity_join_btn://加入群
			if(!CommonTool.isFastDoubleClick(800)){
				changeGroup(group);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive with no context are dropped.
			if(context == null){
				return;
			}
			int count;
			switch (msg.what) {
			case ChatController.MESSAGE://设置列表数据
				if(groupChatAdapter == null){
					count = 0;
				}else{
					count = groupChatAdapter.getCount();
				}
				// The first load reads PAGE_SIZE rows; later reloads read the shown count plus
				// PAGE_SIZE_ADD from offset 0 and replace the data: 50 shown plus 1 gives 51.
				if (count == 0) {
					count = PAGE_SIZE;
				} else {
					count += PAGE_SIZE_ADD;
				}
				setAdapter(0, count);
				break;
			case ChatController.GROUP_JOIN://加入群结果
				IMessageData joinResult = (IMessageData)msg.obj;
				// Only replies for this group count; status 2 saves it as my group and switches to
				// the input bar, and any other status calls groupJoin again.
				if(TextUtils.equals(group.getId(), joinResult.getGrpid())){
					if(2 != joinResult.getStatus()){
						groupJoin();
					}else{
						SysConfigTool.saveMyGroup(group);
						setGroupData(group);
					}
				}
				break;
			case ChatController.GROUP_MESSAGE:
				getLastMessages();
				break;
			case ChatController.ADD_GROUP_MEMBERS://群人数变化
				// arg1 is added to the member count and the title is redrawn with the new total.
				group.setMembers(group.getMembers() + msg.arg1);
				setTitleCount(group.getMembers());
				break;
			case MEMBERS:
				UserRelation userRelation = (UserRelation) msg.obj;
				// A null reply hides the avatar row; returning here ends handling the same way
				// break does.
				if (userRelation == null) {
					setheadViews(null);
					return;
				}
				userList = userRelation.getResults();
				if (userList != null && !userList.isEmpty()) {
					setheadViews(userList);
				} else {
					setheadViews(null);
				}
				break;
			case LAST_MESSAGES://最后消息
				@SuppressWarnings("unchecked")
				List<GroupMessage> groupMsgList = (List<GroupMessage>) msg.obj;
				// Fetched messages are stored locally, and their count widens the next MESSAGE
				// reload so they fit in the visible page.
				if(groupMsgList != null && groupMsgList.size() > 0){
					PAGE_SIZE_ADD = groupMsgList.size();
					controller.saveGroupMsg(groupMsgList);
				}else{
					PAGE_SIZE_ADD = 1;
				}
				break;
			default:
				break;
			}
		};
	};

	private ChatActCallback myCallback = new ChatActCallback() {

		@Override
		public void setImgProgressListener(int what, ChatController.ImageProgressListener imageProgressListener) {
			controller.setProgressListener(what, imageProgressListener);
		}

		@Override
		public void toGetProfile(String uid) {
		}

		@Override
		public void callback(final IMessageData data, boolean isMe,int what) {
			switch (what) {
			// what 0 is a resend: type 0 goes back through sendTextMsg as recent, any other type
			// through the image resend path.
			case 0://重发
				if(data.getType() == 0){
					sendTextMsg(data, 1);
				}else{
					toSendImage(data);
				}
				break;
			case 1://长按事件
				// Only types 0 and 1 get the copy/delete dialog; any other type returns without
				// showing it.
				int longType = 0;
				if(data.getType()==0){
					longType = 1118482;
				}else if(data.getType()==1){
					longType = 1118483;
				}else{
					return;
				}
				LongConfirmDialog.show(context,
						longType,
						getResources().getString(R.string.cope),
                        getResources().getString(R.string.delete),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LongConfirmDialog.dismiss(context);
                        ViewTool.copeText(context, data.getContent().getTextmessage());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LongConfirmDialog.dismiss(context);
                        data.setUid(group.getId());
                        controller.deleteOneChat(data, true);
                    }
                });
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads pageSize rows from offset, using an empty list when the controller returns null. The
	 * first call creates and attaches the adapter, a positive offset adds an older page and
	 * selects the row at that page's size, and offset 0 replaces all data.
	 */
	private void setAdapter(int offset, int pageSize) {
		chats = controller.getChats(group.getId(),
				pageSize, offset);
		if(chats == null){
			chats = new ArrayList<IMessageData>();
		}

		if (groupChatAdapter == null) {
			groupChatAdapter = new GroupChatAdapter(context,
					myCallback);
			groupChatAdapter.setMe(me);
			groupChatAdapter.setData(chats);
			listView.setAdapter(groupChatAdapter);
		} else if (offset > 0) {
			groupChatAdapter.addData(chats);
			listView.setSelection(chats.size());
		} else {
			groupChatAdapter.setData(chats);
			groupChatAdapter.notifyDataSetChanged();
		}
	}

	private void getMoreChatFromDB() {
		// chats holds the last page read; fewer than PAGE_SIZE rows means the store has run out,
		// so no further query is made. After a full page of 50, the next read starts at the
		// adapter's count.
		if (chats != null) {
			if (chats.size() < PAGE_SIZE) {//最后条目
			} else {
				int offset = groupChatAdapter.getCount();
				setAdapter(offset, PAGE_SIZE);
			}
		}
	}
	
	private void setGroupData(Group group) {
		setTitleCount(group.getMembers());
		if (SysConfigTool.getMyGroup() != null) {
			// The group counts as joined only when the saved my-group has the same id, so at most
			// one group is joined at a time.
			isJoin = TextUtils.equals(SysConfigTool.getMyGroup().getId(), group.getId())?true:false;
		} else {
			isJoin = false;
		}
		showJoinOrInput();
	}
	/** 设置title显示人数 **/
	private void setTitleCount(int numCount){
		title.setText(group.getName() + "(" + numCount+")");
	}

	private void setheadViews(List<User> praisesList) {
		// Shows up to HEAD_NUM avatars; spare slots become INVISIBLE and keep their space, while
		// an empty list hides the whole row.
		if (praisesList != null && praisesList.size() > 0) {
			headLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < HEAD_NUM; i++) {
				if (i < praisesList.size()) {
					imagHeads[i].setVisibility(View.VISIBLE);
					ImageLoaderTool.display(imagHeads[i],
							praisesList.get(i).getAvatar(),
							R.drawable.avatar_default, "_tiny", null);
				} else {
					imagHeads[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			headLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取群成员
	 */
	private void getMembers() {
		// Without a location fix, 0.0 is sent for both coordinates.
		double lat = 0.0; 
		double lng = 0.0;
		if(AmapLocationTool.location != null){
			lat = AmapLocationTool.location.getLatitude();
			lng = AmapLocationTool.location.getLongitude();
		}
		// The reply is posted to the handler as MEMBERS, asking for at most HEAD_NUM members.
		ProtocolManager.getGroupeMembers(handler, MEMBERS, group.getId(), null, 0, lat, lng,HEAD_NUM);
	}
	
	private void getLastMessages(){
		// Sends the msgid of the newest locally stored group message, or null when there is none;
		// the reply arrives as LAST_MESSAGES.
		IMessageData data = controller.getLastGroupChat(group.getId());
		ProtocolManager.getGroupeLastMessages(handler, LAST_MESSAGES, group.getId(),data == null ? null : data.getMsgid(),200);
	}
	/**切换群**/
	private void changeGroup(Group group){
		Group groupMy = SysConfigTool.getMyGroup();
		// With no current group, or when this group is already the current one, it joins at once;
		// otherwise a dialog naming the current group asks to switch.
		if (groupMy == null || TextUtils.equals(group.getId(),groupMy.getId())) {
			groupJoin();
		} else {
			ConfirmDialog.show(
					context,
					getResources().getString(R.string.remind),
					String.format(
							getResources().getString(R.string.add_group_reply),
							groupMy.getName()), okClick, cancelClick);
		}
	}
	View.OnClickListener okClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
			// Reads the saved group again at click time, quits it, then joins this one.
			controller.groupQuit(SysConfigTool.getMyGroup().getId());
			groupJoin();
		}
	};

	View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ConfirmDialog.dismiss(context);
		}
	};
	/**
	 * 加入群
	 */
	private void groupJoin() {
		controller.groupJoin(group.getId());
	}
	private void subscribe() {
		controller.subscribe(group.getId());
	}
	private void unSubscribe() {
		controller.unSubscribe(group.getId());
	}
	private void showJoinOrInput() {
		if (isJoin) {
			joinRl.setVisibility(View.GONE);
			groupInputRl.setVisibility(View.VISIBLE);
		} else {
			// While only the join bar is shown, the activity subscribes to the group; finish()
			// undoes this, and each setGroupData call that finds the group not joined subscribes
			// again.
			subscribe();
			joinRl.setVisibility(View.VISIBLE);
			groupInputRl.setVisibility(View.GONE);
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// beforeTextChanged sees the old text, so the afterTextChanged call with the new text
			// is the one whose state stays.
			String str = s.toString();
			checkInputStr(str);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			checkInputStr(str);
		}
	};
	private void initView() {
		listView = (ListView) findViewById(R.id.group_chat_activity_listview);
		back = (ImageButton) findViewById(R.id.group_chat_activity_back);
		title = (TextView) findViewById(R.id.group_chat_activity_title);
		addImage = (ImageView) findViewById(R.id.add_image);
		send = (TextView) findViewById(R.id.send);
		face = (CheckBox) findViewById(R.id.emotionBtn);
		faceRL = (FaceRelativeLayout) findViewById(R.id.face_rl);
		input = (EditText) findViewById(R.id.content);
		addImageLayout = (LinearLayout) findViewById(R.id.image_rl);
		imageCamera = (ImageButton) findViewById(R.id.chat_send_image_camera);
		imageGallery = (ImageButton) findViewById(R.id.chat_send_image_gallery);
		joinRl  = (RelativeLayout) findViewById(R.id.group_chat_activity_join);
		joinBtn  = (Button) findViewById(R.id.group_chat_activity_join_btn);
		groupSetting = (ImageView) findViewById(R.id.group_chat_activity_setting);
		groupInputRl = (LinearLayout) findViewById(R.id.group_chat_activity_input);
		// Recycled in onDestroy.
		head_ids = getResources().obtainTypedArray(R.array.group_chating_head_ids);
		final int windowWidth = DeviceTool.getWindowWidth();
		for (int i = 0; i < HEAD_NUM; i++) {
			int headid = head_ids.getResourceId(i, 0);
			imagHeads[i] = (ImageView) findViewById(headid);
			// Each avatar is a square one twelfth of the window width: 1080 px gives 90 px.
			int itemWidth = windowWidth / 12;
			imagHeads[i].getLayoutParams().width = itemWidth;
			imagHeads[i].getLayoutParams().height = itemWidth;
		}
		headLayout = (RelativeLayout) findViewById(R.id.head_ly);
		// A tap on the avatar row opens the member list through onClick.
		headLayout.setOnClickListener(this);
		send.setVisibility(View.GONE);
		addImage.setVisibility(View.VISIBLE);
		faceRL.setEditText(input);
		faceRL.setInputFaceView(face);
		faceRL.setSendImageView(addImage, addImageLayout);

		input.addTextChangedListener(textWatcher);
		// Leaves the same way as the back key's last branch: the group is set as the result, then
		// finish.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResut(group);
				finish();
			}
		});
		groupSetting.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				faceRL.hideInputView();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops with the first row visible, the next older page is
					// loaded.
					if (listView.getFirstVisiblePosition() == 0) {
						getMoreChatFromDB();
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		send.setOnClickListener(this);
		imageCamera.setOnClickListener(this);
		imageGallery.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
	}
	/**
	 * Returns the group, with its possibly changed member count, to the calling screen.
	 */
	private void setResut(Group group){
		Intent intent = new Intent();
		intent.putExtra("group", group);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the face panel, then the image panel, and only then leaves; the back
		// press is always consumed.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (faceRL.getVisibility() == View.VISIBLE) {
				faceRL.setVisibility(View.GONE);
			} else if (addImageLayout.getVisibility() == View.VISIBLE) {
				addImageLayout.setVisibility(View.GONE);
			} else {
				setResut(group);
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tells the controller which chat is open and where to post events, undone in onStop.
		controller.setChattingUser(group.getId());
		controller.setChatActHandler(handler);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		controller.setChatActHandler(null);
		controller.setChattingUser(null);
		L.i("GroupChattingAct", "onStop");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen resets this group's unread count to 0.
		SysConfigTool.saveGroupUnread(group.getId(), 0);
		controller.sendMainDelay();
	}
	@Override
	public void finish() {
		super.finish();
		// Every exit path here calls finish, so each of them unsubscribes from the group.
		unSubscribe();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling after recycle keeps a second onDestroy call from recycling again.
		if (head_ids != null) {
			head_ids.recycle();
			head_ids = null;
		}
	}
}
