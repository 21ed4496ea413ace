/*
 * Runs a one-to-one chat screen with the user passed in the "user" intent extra, listing stored
 * messages page by page and sending text or images through the shared ChatController. History
 * comes from controller.getChats and goes through setAdapter, which either replaces the adapter's
 * list or adds an older page when the user scrolls to the top. Outgoing messages are built from
 * the current input text or the pending image file, added to the list when new, then handed to the
 * controller. While the screen is visible, the controller holds this activity's handler and posts
 * new-message notices to it, which reload the list; onStop detaches it.
 */
package com.garretix.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.ChattingAdapter;
import com.garretix.common.L;
import com.garretix.controller.ChatController;
import com.garretix.entity.IMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.entity.User;
import com.garretix.net.ChatActCallback;
import com.garretix.service.IMessageBase;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.ChatTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.RC4;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.LongConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 */
public class ChattingActivity extends BaseActivity{
	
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
	
	private User other;
	private User me;
	private ChatController controller;
	private ChattingAdapter chattingAdapter;
	private List<IMessageData> chats ;
	/**
	 * Number of messages fetched per page; getMoreChatFromDB also uses it to decide whether older
	 * pages may remain.
	 */
	private int PAGE_SIZE = 20;
	private static final int TAKE_PHOTO = 18;
	private static final int CHOOSE_PHOTO = 17;
	/**
	 * Pending image shared across calls: doTakePhoto creates it, onActivityResult reads its size,
	 * and toSendImage sends it and then clears it.
	 */
	private File imageFile;
	private ImageSize imageSize;
	protected static final int MAX_COMMENT_COUNT = 0;
	private String inputStr;
	
	/**
	 * Receives controller notices; on MESSAGE it reloads from offset 0 with one more row than now
	 * shown, e.g. 20 rows become a fresh query for 21, so the new message appears.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The notice can arrive after the activity's context is gone; it is then dropped.
			if(context == null)return;
			switch (msg.what) {
			case ChatController.MESSAGE:
				setAdapter(0, chattingAdapter.getCount() + 1);
				break;
			}
		};
	};
	
	private ChatActCallback myCallback = new ChatActCallback() {
		@Override
		public void callback(final IMessageData data, boolean save, int action) {
			switch (action) {
			case 0:
				// A resend passes isRecent 1, so sendTextMsg and doSendImage do not add a second
				// copy of a row that is already listed.
				if (data.getType() == 0)// 重发文本
					sendTextMsg(data, 1);
				else
					// 重发图片
					toSendImage(data);
				break;
			case 1:// 长点击事件，提供复制和删除功能
				int res = data.getType() == 0 ? 1118482
						: 1118483;
				LongConfirmDialog.show(context, res,
						context.getResources().getString(R.string.cope),
						context.getResources().getString(R.string.delete),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
								// The stored text is encoded, so it is decoded before it is copied
								// to the clipboard.
								String con = data.getContent().getTextmessage();
								ViewTool.copeText(
										context, decode(con));
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
								controller.deleteOneChat(data, false);
							}
						});
				break;
			}
		}

		@Override
		public void setImgProgressListener(int msgId, ChatController.ImageProgressListener l) {
			controller.setProgressListener(msgId, l);
		}
		
		// Base64-decodes the text and passes the bytes to RC4.Decrypt; if either step throws, the
		// input string comes back unchanged.
		private String decode(String con){
			try {
				byte[] b = Base64.decode(con, Base64.DEFAULT);
				con = new String(RC4.Decrypt(b));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return con;
		}

		@Override
		public void toGetProfile(String userId) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		other = (User) getIntent().getSerializableExtra("user");
		me = SysConfigTool.getUser();
		controller = ChatController.getInstance(context);
		// initView must run before setAdapter, because setAdapter attaches the adapter to
		// listView.
		initView();
		setAdapter(0, PAGE_SIZE);
	}
	
	private void doPickPhotoFromGallery(int requestCode) {
		Intent intent = new Intent("com.garretix.local.photo_choose");
		intent.putExtra("msgsend", true);
		startActivityForResult(intent, requestCode);
	}

	private void doTakePhoto(int requestCode) {
		try {
			// Without external storage, a toast is shown and the camera is not opened.
			if (!DeviceTool.isHasSDCard()) {
				String toast = getResources().getString(R.string.not_found_SD);
				CommonTool.showToast(context, toast);
			} else {
				// 选择保存的路径
				imageFile = PhotoTool.createImageFile();
				// Starts from an empty file at the chosen path; the camera writes into it through
				// the "output" extra, and the path stays in imageFile until the result comes back.
				if (imageFile.exists()) {
					imageFile.delete();
				}
				imageFile.createNewFile();
				
				Uri takePhotoUri = Uri.fromFile(imageFile);
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", takePhotoUri);
				startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonTool.showToast(context, "fail");
		}
	}
	
	private void sendTextMsg(IMessageData data, int isRecent){
		IMessageBase message = ChatTool.createChatMsg(data, 0, isRecent);
		// Only a message that reports isRecent 0 is added to the list here; a resent one is
		// already shown.
		if(message.isRecent() == 0)
			notifyDataSetChanged(message.getData());
		controller.sendMsg(message);
	}
	
	private void toSendImage(IMessageData data){		
		int isRecent = 0;
		// With null data a new image message is built from the pending file; a non-null data is a
		// resend of an existing item.
		if(data == null){
			if(imageFile == null || !imageFile.exists()){
				CommonTool.showToast(context, "fail");
				return;
			}
			data = createMsgData(1);
			// The pending file and size are cleared once they are in the message data, so the next
			// photo starts from nothing.
			imageFile = null;
			imageSize = null;
		}else{
			isRecent = 1;
			// A resend clears the item's image path before the message is rebuilt with isRecent 1.
			data.setImagePath(null);
		}
		IMessageBase msg = ChatTool.createChatMsg(data, 0, isRecent);
		doSendImage(msg);
	}
	
	private void doSendImage(IMessageBase msg){
		if(msg.isRecent() == 0)
			notifyDataSetChanged(msg.getData());
		controller.sendImage(msg);
	}
	
	private IMessageData createMsgData(int type){
		// Text and image messages both take inputStr and the pending image; callers pass type 0
		// for text and 1 for an image.
		IMessageData data = ChatTool.createChatData(0, type, other.getUid(), inputStr,imageFile,imageSize);
		return data;
	}
	
	private void notifyDataSetChanged(IMessageData data){
		chattingAdapter.addItem(data);
		chattingAdapter.notifyDataSetChanged();
	}
	
	private void checkInputStr(String str){
		// Whitespace-only text counts as empty, so for "   " the send button is hidden and the
		// add-image button is shown instead.
		if(TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())){
			send.setVisibility(View.GONE);
			addImage.setVisibility(View.VISIBLE);
		}else{
			send.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.GONE);
		}
		// The raw text, spaces included, is kept as the content for the next message.
		inputStr = str;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the empty camera file remains in imageFile.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == CHOOSE_PHOTO) {
				if (data == null)
					return;
				imageFile = (File) data.getSerializableExtra("image");
				imageSize = BitmapTool.getImgSize(imageFile);
				toSendImage(null);
			} else if (requestCode == TAKE_PHOTO) {
				// The camera result carries no file, so the path saved in doTakePhoto is used, and
				// a media scan is requested so the gallery can see the photo.
				imageSize = BitmapTool.getImgSize(imageFile);
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(imageFile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				toSendImage(null);
			}
		}
	}
	
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			IMessageData data = createMsgData(0);
			if(data != null)
				sendTextMsg(data, 0);
			// Clearing the input fires the text watcher, which again hides send and shows the
			// add-image button.
			input.setText("");
			break;
		case R.id.setting_title_back:
			finish();
			break;
		case R.id.chat_send_image_camera:
			// A second tap within 800 ms is ignored, so one tap opens only one camera or picker
			// screen.
			if(CommonTool.isFastDoubleClick(800)){
				return;
			}
			doTakePhoto(TAKE_PHOTO);
			break;
		case R.id.chat_send_image_gallery:
			if(CommonTool.isFastDoubleClick(800)){
				return;
			}
			doPickPhotoFromGallery(CHOOSE_PHOTO);
			break;
		}
	}

	/**
	 * index is the offset into stored history and count the number of rows to load; a null result
	 * becomes an empty list.
	 */
	private void setAdapter(int index, int count) {
		chats = controller.getChats(other.getUid(), count, index);
		if (chats == null) {
			chats = new ArrayList<IMessageData>();
		}
		if (chattingAdapter == null) {
			chattingAdapter = new ChattingAdapter(context, myCallback);
			chattingAdapter.setMe(me);
			chattingAdapter.setOther(other);
			chattingAdapter.setData(chats);
			listView.setAdapter(chattingAdapter);
			// On first load the list scrolls to its last row, the newest message.
			listView.setSelection(chattingAdapter.getCount());
		} else {
			if (index > 0) {
				// 在列表上方加入更早的聊天记录
				chattingAdapter.addData(chats);
				// After the older page is added above, moving to position chats.size() keeps the
				// previous top row in view; with 20 older rows added it selects position 20.
				listView.setSelection(chats.size());
			} else {
				chattingAdapter.setData(chats);
				chattingAdapter.notifyDataSetChanged();
			}
		}
	}

	private void getMoreChatFromDB() {
		// Loads more only if the last fetch filled a page; a short page such as 12 of 20 means
		// history is exhausted, so later scrolls do nothing.
		if (chats != null && chats.size() >= PAGE_SIZE) {
			// The current row count is the offset of the next older page, e.g. 20 rows shown
			// fetches rows from offset 20 onward.
			int select = chattingAdapter.getCount();
			setAdapter(select, PAGE_SIZE);
		}
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.chat_activity_listview);
		back = (ImageButton)findViewById(R.id.chat_activity_back);
		title = (TextView)findViewById(R.id.chat_activity_title);
		addImage = (ImageView)findViewById(R.id.add_image);
		send = (TextView)findViewById(R.id.send);
		face = (CheckBox)findViewById(R.id.emotionBtn);
		faceRL = (FaceRelativeLayout)findViewById(R.id.face_rl);
		input = (EditText)findViewById(R.id.content);
		addImageLayout = (LinearLayout)findViewById(R.id.image_rl);
		imageCamera = (ImageButton)findViewById(R.id.chat_send_image_camera);
		imageGallery = (ImageButton)findViewById(R.id.chat_send_image_gallery);
		
		// The input starts empty, so the image button is shown instead of send.
		send.setVisibility(View.GONE);
		addImage.setVisibility(View.VISIBLE);
		faceRL.setEditText(input);
		faceRL.setInputFaceView(face);
		faceRL.setSendImageView(addImage, addImageLayout);
		input.addTextChangedListener(textWatcher);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Detaches the handler before closing so the controller stops posting to this
				// screen.
				controller.setChatActHandler(null);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				faceRL.hideInputView();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// 加载数据
					if (listView.getFirstVisiblePosition() == 0) {
						getMoreChatFromDB();
					}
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
		setTitle();
	}
	
	private void setTitle(){
		title.setText(other.getName());
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// This sees the text before the edit, while afterTextChanged runs last, so the final
			// button state comes from the new text.
			String str = s.toString();
			checkInputStr(str);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			checkInputStr(str);
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes the emoji panel first, then the image panel, and only then the screen;
			// the key is consumed in every case.
			if(faceRL.getVisibility() == View.VISIBLE){
				faceRL.setVisibility(View.GONE);
			}else if(addImageLayout.getVisibility() == View.VISIBLE){
				addImageLayout.setVisibility(View.GONE);
			}else{
				finish();
			}
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this conversation as open, attaches the handler and resets its unread count to 0
		// each time the screen returns.
		controller.setChattingUser(other.getUid());
		controller.setChatActHandler(handler);
		controller.setUnRead(other.getUid(), 0L);
		controller.sendMainDelay();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// After stop no conversation is marked open and no handler gets new-message notices until
		// onResume runs again.
		controller.setChatActHandler(null);
		controller.setChattingUser(null);
		L.i("ChattingAct", "onStop");
	}
	
	public void finish() {
		super.finish();
	}
}
