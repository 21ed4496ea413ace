/*
 * Keeps one shared controller between the chat screens and a bound remote message service.
 * Outgoing messages are recorded by serial number in unSendMap, stored through ChatDBHelper when
 * they qualify, and passed to the remote service once it is connected. Images are first shrunk and
 * uploaded, and the returned image id is then sent like any other message. Messages reaching the
 * internal handler are sorted by category and turned into delayed refresh messages for whichever
 * screen handlers are registered. getInstance creates the controller and starts binding; destory
 * unbinds and clears the static state so the next getInstance builds a new one.
 */
package com.garretix.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garretix.common.CommonCallback;
import com.garretix.common.L;
import com.garretix.db.ChatDBHelper;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.GroupMessage;
import com.garretix.entity.IMessageData;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.BendiMessageService;
import com.garretix.service.BendiServiceConnection;
import com.garretix.service.IBendiMessageService;
import com.garretix.service.IMessageBase;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.ChatTool;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatController {

	private static final String TAG = "ChatContorller";

	/**
	 * What codes: GROUP_JOIN, MESSAGE, GROUP_MESSAGE and ADD_GROUP_MEMBERS are sent to screen
	 * handlers, while GET_USER_INFO, USER_INFO, MESSAGE and SEND are handled by the internal
	 * handler below.
	 */
	public static final int GROUP_JOIN = 25;

	public static final int CHECK_IN = 17;

	private static final int GET_USER_INFO = 18;

	public static final int MESSAGE = 19;

	public static final int PUSH = 20;

	public static final int NOTIFY = 21;

	public static final int USER_INFO = 22;

	public static final int TIME_OUT = 23;

	public static final int SEND = 24;

	public static final int GROUP_MESSAGE = 32;
	
	public static final int ADD_GROUP_MEMBERS = 33;

	/**
	 * Size limit passed to BitmapTool.createImageThumbnail before an image is uploaded.
	 */
	private static final int IMAGE_MAX_WIDTH = 1280;

	private static Context context;
	private static ChatController instance;

	/**
	 * Status values written through updateChatStatus; SENDING and RE_SEND share the value 1, so
	 * the number alone cannot tell them apart.
	 */
	public static final int FIRST_SEND = 0;
	public static final int RE_SEND = 1;
	public static final int SENDED = 2;
	public static final int SENDFAIL = -1;
	public static final int SENDING = 1;

	/**
	 * Uid of the open conversation; incoming messages from this uid refresh the chat screen rather
	 * than the list screens.
	 */
	private String chattingUId;

	private Handler mainActHandler;

	private Handler chatActHandler;

	private Handler chatFraHandler;

	/**
	 * Internal handler, also given to the service connection and used as the reply target of
	 * profile requests; it ignores everything once destory has cleared the static context.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case GET_USER_INFO:
				String uid = (String) msg.obj;
				if (!TextUtils.isEmpty(uid)) {
					// The profile reply comes back to this same handler as USER_INFO.
					ProtocolManager.getUserProfile(handler, USER_INFO, uid);
				}
				break;
			case MESSAGE:
				IMessageBase base = (IMessageBase) msg.obj;
				disposeMessage(base);
				break;
			case USER_INFO:
				User user = (User) msg.obj;
				if (user != null) {
					updateUserInfo(user);
				}
				break;
			case SEND:
				sendChattingDelay();
				break;
			}
		}

	};

	/**
	 * Pending messages keyed by serial number in insertion order; putting an existing serial
	 * number replaces the value but keeps its original position.
	 */
	private LinkedHashMap<String, IMessageBase> unSendMap;

	private BendiServiceConnection serviceConnection;
	private IBendiMessageService remoteService;
	/**
	 * Upload progress listeners, keyed by the message data's what value.
	 */
	private SparseArray<ImageProgressListener> progressListener;

	/**
	 * Maps an upload's what value to the message serial number, because upload replies carry only
	 * the what value.
	 */
	private SparseArray<String> unSendImage;

	private User other;

	/**
	 * Stores the context in a static field and starts binding at once, so every new instance
	 * begins connecting.
	 */
	private ChatController(Context con) {
		context = con;
		bindService();
	}

	private ChatDBHelper dbHelper;

	private void setProgress(IMessageBase base, int progress) {
		ImageProgressListener listener = progressListener.get(base.getData()
				.getWhat());
		if (listener != null) {
			listener.onProgress(base.getData().getWhat(), progress);
		}
	}

	/**
	 * The context argument is used only when the instance is first created; later calls just make
	 * sure the database helper exists.
	 */
	public static synchronized ChatController getInstance(Context con) {
		if (instance == null) {
			instance = new ChatController(con);
		}
		instance.getDbHelper();
		return instance;
	}

	/**
	 * After binding, checks for the remote service after 100 ms and then every 500 ms until it
	 * appears, then resends pending messages; polling stops if serviceConnection has been cleared.
	 */
	private void bindService() {
		if (serviceConnection == null) {
			serviceConnection = new BendiServiceConnection(context, handler);
		}
		Intent intent = new Intent(context, BendiMessageService.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		// poll until the remote service is connected, then resend pending messages
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (serviceConnection != null) {
					remoteService = serviceConnection.getRemoteService();
					if (remoteService == null) {
						handler.postDelayed(this, 500);
					} else {
						reCentMsg();
					}
				}
			}
		}, 100);
	}

	/**
	 * Maps each incoming category to screen refreshes, a broadcast, or a user lookup; unknown
	 * categories are ignored.
	 */
	private void disposeMessage(IMessageBase base) {
		IMessageData data = base.getData();
		switch (base.getCategory()) {
		case 1:
			if (TextUtils.equals(data.getUid(), chattingUId)) {
				sendChattingDelay();
				L.e(TAG, data.getSn());
			}
			sendFraDelay();
			break;
		case 3:
			sendGroupChatNotifyDelay();
			break;
		case 4:
			if (null != chatActHandler) {
				Message m = new Message();
				m.what = GROUP_JOIN;
				m.obj = data;
				chatActHandler.sendMessage(m);
			}
			break;
		case 7:
			Intent mIntent = new Intent("com.garretix.logout.receiver");
			context.sendBroadcast(mIntent);
			break;
		case 5:
			sendChattingDelay();
			break;
		case 6:
			getDbHelper();
			// A message with a group id takes its sender uid from the embedded user, otherwise
			// from the data uid; an unknown sender triggers a profile fetch.
			String uid;
			if (data.getGrpid() != null) {
				uid = data.getUser().getUid();
			} else {
				uid = data.getUid();
			}
			other = dbHelper.getChatUser(uid);
			if (other == null) {
				getUserInfo(uid);
			}
			if (TextUtils.equals(data.getUid(), chattingUId)) {
				sendChattingDelay();
			} else {
				sendFraDelay();
				sendMainDelay();
			}
			if (data.getType() == 2 && chatActHandler != null) {
				Message m = new Message();
				m.what = ADD_GROUP_MEMBERS;
				// arg1 is -1 when the content type is 0 and 1 for any other type.
				m.arg1 = data.getContent().getType() == 0 ? -1 : 1;
				chatActHandler.sendMessage(m);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The message goes into unSendMap before sending so reCentMsg can retry it. If the service is
	 * not connected yet, the message only waits in the map, and binding restarts only when the
	 * connection object was cleared.
	 */
	public void sendMsg(IMessageBase base) {
		L.e(TAG, "sendMsg:" + base.getSn());
		if (unSendMap == null) {
			unSendMap = new LinkedHashMap<String, IMessageBase>();
		}
		unSendMap.put(base.getSn(), base);
		// Only category 6 messages of type 0 are stored here; sendImage stores image messages
		// before their upload.
		if (6 == base.getCategory()
				&& base.getData().getType() == 0) {
			saveMsg(base);
		}
		if (remoteService != null) {
			try {
				remoteService.sendMessage(base);
			} catch (RemoteException e) {
				e.printStackTrace();
				getDbHelper();
				if (dbHelper != null) {
					dbHelper.updateChatStatus(base.getData(), SENDFAIL);
				}
				sendChattingDelay();
			}
		} else if (serviceConnection == null) {
			bindService();
		}
	}

	/**
	 * Content that already has an image id is sent directly. Otherwise a thumbnail is uploaded
	 * with the what value as request code, and the message is saved. If the file is missing, the
	 * message stays only in the pending maps.
	 */
	public void sendImage(IMessageBase base) {
		if (unSendMap == null) {
			unSendMap = new LinkedHashMap<String, IMessageBase>();
		}
		if (unSendImage == null) {
			unSendImage = new SparseArray<String>();
		}
		unSendMap.put(base.getSn(), base);
		unSendImage.put(base.getData().getWhat(), base.getSn());
		if (!TextUtils.isEmpty(base.getData().getContent().getImage())) {
			sendMsg(base);
		} else {
			File file = new File(base.getData().getImagePath());
			if (file.exists()) {
				Bitmap bmp = BitmapTool.createImageThumbnail(file,
						IMAGE_MAX_WIDTH);
				byte[] b = BitmapTool.bitmap2Bytes(bmp);
				ProtocolManager.getUploadMessage(imageHandler, base.getData()
						.getWhat(), "image/jpeg", b);
				saveMsg(base);
			}
		}
	}

	/**
	 * An upload reply carries the image id in obj on success, or bytes done and total in arg1 and
	 * arg2 while running; both zero means failure.
	 */
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getDbHelper();
			if (dbHelper == null) {
				return;
			}
			int what = msg.what;
			String sn = unSendImage.get(what);
			if (TextUtils.isEmpty(sn)) {
				return;
			}
			IMessageBase base = unSendMap.get(sn);
			String imageId = (String) msg.obj;
			if (!TextUtils.isEmpty(imageId)) {
				base.getData().getContent().setImage(imageId);
				// Marking SENDING first keeps the message eligible for reCentMsg if sending does
				// not happen now.
				dbHelper.updateChatStatus(base.getData(), SENDING);
				sendMsg(base);
			} else {
				// no image id and no progress values: the upload failed
				if (msg.arg1 == 0 && msg.arg2 == 0) {
					dbHelper.updateChatStatus(base.getData(), SENDFAIL);
					sendChattingDelay();
				} else {
					// For example, 512 of 1024 gives 50; 1024 of 1024 gives 100, shown as 99 until
					// the image id arrives.
					int percent = msg.arg1 * 100 / msg.arg2;
					if (progressListener != null) {
						setProgress(base, percent == 100 ? 99 : percent);
					}
				}
			}
		}

	};

	/**
	 * Skipped when isRecent() is non-zero; actions starting with "/group" go to group storage,
	 * others are stored against the open conversation uid.
	 */
	private void saveMsg(IMessageBase base) {
		if (base.isRecent() == 0) {
			IMessageData data = base.getData();
			getDbHelper();
			if (base.getAction().startsWith("/group")) {
				dbHelper.addGroupMsg(data);
			} else {
				dbHelper.addChat(data, chattingUId);
			}
		}
	}

	/**
	 * Resends, in insertion order, only "/im/send" messages still marked SENDING; sendMsg re-puts
	 * an existing key, which changes no map structure, so the loop continues.
	 */
	private void reCentMsg() {
		if (unSendMap != null) {
			for (IMessageBase m : unSendMap.values()) {
				if (m.getAction().equals("/im/send")
						&& m.getData().getStatus() == SENDING) {
					sendMsg(m);
				}
			}
		}
	}

	/**
	 * If the service is not connected yet, only the local field changes.
	 */
	public void setChattingUser(String userId) {
		this.chattingUId = userId;
		if (remoteService != null) {
			try {
				remoteService.setChattingUser(userId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void getUserInfo(String userId) {
		Message m = new Message();
		m.what = GET_USER_INFO;
		m.obj = userId;
		handler.sendMessage(m);
	}

	public void updateUserInfo(User user) {
		getDbHelper();
		dbHelper.updateUserInfo(user);
		sendFraDelay();
	}

	public List<ChatListItem> getChatList() {
		getDbHelper();
		List<ChatListItem> chatList = dbHelper.getChatList();
		return chatList;
	}

	public void setMainActHandler(Handler handler) {
		mainActHandler = handler;
	}

	public void setChatFraHandler(Handler handler) {
		chatFraHandler = handler;
	}

	public void setChatActHandler(Handler handler) {
		chatActHandler = handler;
	}

	public List<User> getChatUserList() {
		getDbHelper();
		return dbHelper.getChatUserList();
	}

	public void saveUserList(List<User> userList) {
		getDbHelper();
		dbHelper.addChatUserList(userList);
	}

	public List<IMessageData> getChats(String userId, int pageSize, int offset) {
		getDbHelper();
		return dbHelper.getChatByUser(userId, pageSize, offset);
	}

	/**
	 * The delayed helpers post empty messages with fixed delays of 240, 320 and 280 ms to the
	 * fragment, main and chat handlers, and do nothing when that handler is unset.
	 */
	private void sendFraDelay() {
		if (chatFraHandler != null) {
			chatFraHandler.sendEmptyMessageDelayed(MESSAGE, 240);
		}
	}

	public void sendMainDelay() {
		if (mainActHandler != null) {
			mainActHandler.sendEmptyMessageDelayed(MESSAGE, 320);
		}
	}

	private void sendChattingDelay() {
		if (chatActHandler != null) {
			chatActHandler.sendEmptyMessageDelayed(MESSAGE, 280);
		}
	}

	private void sendGroupChatNotifyDelay() {
		if (chatActHandler != null) {
			chatActHandler.sendEmptyMessageDelayed(GROUP_MESSAGE, 280);
		}
	}

	public void setUnRead(String uid, long unRead) {
		getDbHelper();
		dbHelper.setChatListUnRead(unRead, uid);
	}

	public long getUnRead() {
		getDbHelper();
		return dbHelper.getChatListUnRead();
	}

	/**
	 * If no single message row was deleted, the whole chat-list entry for that uid is removed
	 * instead.
	 */
	public void deleteOneChat(IMessageData data, boolean isGroup) {
		getDbHelper();
		int c = dbHelper.deleteOneChat(data, isGroup);
		if (c > 0) {
			sendChattingDelay();
		} else {
			ChatListItem cli = new ChatListItem();
			cli.setUserId(data.getUid());
			deleteChatList(cli);
		}
	}

	public void deleteChatList(ChatListItem data) {
		getDbHelper();
		int c = dbHelper.deleteChat(data.getUserId());
		if (c > 0) {
			sendFraDelay();
			sendMainDelay();
		}
	}

	public void deleteGroupChatMsg(String groupId) {
		getDbHelper();
		int c = dbHelper.deleteGroupChat(groupId);
		if (c > 0) {
			sendFraDelay();
			sendMainDelay();
		}
	}

	public void deleteAllChatMsg() {
		getDbHelper();
		dbHelper.deleteChatAllMsg();
		sendFraDelay();
		sendMainDelay();
	}

	public interface ImageProgressListener {
		public void onProgress(int what, int percent);

		public void success();

		public void fail();
	}

	public void setProgressListener(int key, ImageProgressListener listener) {
		if (progressListener == null) {
			progressListener = new SparseArray<ImageProgressListener>();
		}
		progressListener.put(key, listener);
	}

	public void groupJoin(String id) {
		IMessageBase base = ChatTool.createGroupJoin(id);
		sendMsg(base);
	}

	public void groupQuit(String id) {
		IMessageBase base = ChatTool.createGroupQuit(id);
		sendMsg(base);
	}

	/**
	 * Storage runs on a new thread; the callback only posts to the chat handler.
	 */
	public void saveGroupMsg(final List<GroupMessage> groupMsgList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getDbHelper();
				dbHelper.addGroupMsg(groupMsgList, new CommonCallback() {

					@Override
					public void callback() {
						sendChattingDelay();
					}
				});
			}
		}).start();
	}

	public void subscribe(String id) {
		IMessageBase base = ChatTool.groupSubscribe(id);
		sendMsg(base);
	}

	public void unSubscribe(String id) {
		IMessageBase base = ChatTool.groupUnsubscribe(id);
		sendMsg(base);
	}

	public IMessageData getLastGroupChat(String id) {
		getDbHelper();
		return dbHelper.getLastestChat(id);
	}

	/**
	 * Creates the helper lazily; after destory the context is null, so dbHelper stays null.
	 */
	private void getDbHelper() {
		if (dbHelper == null && context != null) {
			dbHelper = ChatDBHelper.getInstance(context);
		}
	}

	/**
	 * The finally block always clears the static instance and context, even when unbinding throws,
	 * so the next getInstance creates and binds a new controller.
	 */
	public void destory() {
		try {
			serviceConnection.setListener(null);
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceConnection = null;
			context = null;
			instance = null;
			dbHelper = null;
		}
	}

}
