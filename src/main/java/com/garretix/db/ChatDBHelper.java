package com.garretix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garretix.common.CommonCallback;
import com.garretix.common.L;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.GroupMessage;
import com.garretix.entity.IMessageContent;
import com.garretix.entity.IMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.entity.User;
import com.garretix.tools.SysConfigTool;

import java.util.ArrayList;
import java.util.List;

public class ChatDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "ChatDBHelper";
	private static ChatDBHelper instance;
	private static SQLiteDatabase db;
	private static User me;
	private static String DB_NAME = "bendi_chat_db";
	private static String TAB_CHAT_LIST;
	private static String TAB_CHAT_USER;
	private static String TAB_CHAT_ITEM;
	private static String TAB_GROUP_CHAT_ITEM;
	private static final int version = 6;

	private ChatDBHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	public static synchronized ChatDBHelper getInstance(Context ctx) {
		if (instance == null) {
			me = SysConfigTool.getUser();
			if (me == null || me.getUid() == null) {
				return null;
			}
			String uid = me.getUid();
			uid = uid.replace(".", "_");
			TAB_CHAT_LIST = "bendi_chat_list_" + uid;
			TAB_CHAT_USER = "bendi_chat_user_" + uid;
			TAB_CHAT_ITEM = "bendi_chat_item_" + uid;
			TAB_GROUP_CHAT_ITEM = "bendi_chat_group_item_" + uid;
			instance = new ChatDBHelper(ctx);
		}
		if (db == null || !db.isOpen()) {
			db = instance.getWritableDatabase();
		}
		instance.createTab(db);
		return instance;
	}

	public static void destory() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (instance != null) {
			instance.close();
		}
		db = null;
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTab(db);
	}

	private void createTab(SQLiteDatabase db) {
		// List tab
		db.execSQL("create table if not exists " + quoteName(TAB_CHAT_LIST)
				+ "(_id Integer primary key autoincrement,user_id,msg_id,un_read long,update_time long )");
		db.execSQL("create table if not exists " + quoteName(TAB_CHAT_USER)
				+ "(_id Integer primary key autoincrement,user_id,user_name,user_head )");
	}

	private static String quoteName(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void createChatTab(String uid) {
		String tab = getChatTab(uid);
		db.execSQL("create table if not exists "
				+ quoteName(tab)
				+ "(_id Integer primary key autoincrement,user_id, group_id, msg_id, chat_type int, "
				+ "chat_time long, chat_sn, chat_content, chat_status int, image_path, image_what int, image_width int, image_height int )");
	}
	
	private void createGroupChatTab(String uid) {
		String tab = getGroupChatTab(uid);
		db.execSQL("create table if not exists "
				+ quoteName(tab)
				+ "(_id Integer primary key autoincrement,user_id, group_id, msg_id, chat_type int, "
				+ "chat_time long, chat_sn, chat_content, chat_status int, image_path, image_what int, image_width int, image_height int )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		deleteExists(db);
		onCreate(db);
	}

	public synchronized List<ChatListItem> getChatList() {
		List<ChatListItem> chatList = new ArrayList<ChatListItem>();
		String sql = "select * from " + quoteName(TAB_CHAT_LIST) + " order by update_time desc";
		Cursor c = query(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				ChatListItem item = new ChatListItem();
				String userId = c.getString(c.getColumnIndex("user_id"));
				User user = getChatUser(userId); // 取出联系人
				if (user == null) {
					user = new User();
					user.setUid(userId);
				}
				IMessageData data = getLastestChat(userId); // 取出最新消息
				item.setUserId(userId);
				item.setUser(user);
				item.setData(data);
				item.setUnRead(c.getInt(c.getColumnIndex("un_read")));
				item.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
				if (item.getData() == null || item.getData().getContent() == null) {
					deleteChatList(userId);
					continue;
				}
				chatList.add(item);
			}
			c.close();
		}
		return chatList;
	}

	public synchronized void setChatListUnRead(long unRead, String uid) {
		if (!TextUtils.isEmpty(uid)) {
			ContentValues cv = new ContentValues();
			cv.put("un_read", unRead);
			String w = " user_id = ? ";
			update(TAB_CHAT_LIST, cv, w, new String[] { uid });
		}
	}

	public synchronized int getChatListUnRead() {
		int count = 0;
		String sql = "select un_read from " + quoteName(TAB_CHAT_LIST);
		Cursor c = query(sql, null);
		if (c == null) {
			count = 0;
		} else {
			while (c.moveToNext()) {
				int l = (int) c.getLong(c.getColumnIndex("un_read"));
				count += l;
			}
			c.close();
		}
		return count;
	}

	public synchronized List<IMessageData> getChatByUser(String userId, int pageSize, int offset) {
		List<IMessageData> list = null;
		String tab = getChatTab(userId);
		if (isTabExit(tab)) {
			String sql = "select * from " + quoteName(tab) + " order by chat_time DESC limit " + pageSize + " offset " + offset;
			Cursor c = query(sql, null);
			if (c != null) {
				list = getChatFromCursor(c);
			}
		}
		return list;
	}

	public synchronized void addChat(IMessageData chat, String chattingUID) {
		if (chat != null) {
			L.e(TAG, "addChat:sn=" + chat.getSn());
			addChatList(createChatList(chat, chattingUID));
			doAddMsg(chat, chat.getUid());
		}
	}

	public synchronized void updateChatStatus(IMessageData data, int status) {
		if (!TextUtils.isEmpty(data.getSn())) {
			ContentValues cv = new ContentValues();
			cv.put("chat_status", status);
			cv.put("msg_id", data.getMsgid());
			cv.put("chat_time", data.getCreated());
			if (data.getType() != 0) {
				cv.put("chat_content", data.getContent().getImage());
			}
			String where = " chat_sn = ? ";
			String[] whereArgs = new String[] { data.getSn() };
			update(getChatTab(data.getUid()), cv, where, whereArgs);
		}
	}

	public synchronized List<User> getChatUserList() {
		String sql = "select * from " + quoteName(TAB_CHAT_USER) + " order by user_name ";
		Cursor c = query(sql, null);
		List<User> chatList = new ArrayList<User>();
		if (c != null) {
			while (c.moveToNext()) {
				User item = new User();
				item.setUid(c.getString(c.getColumnIndex("user_id")));
				item.setAvatar(c.getString(c.getColumnIndex("user_head")));
				item.setName(c.getString(c.getColumnIndex("user_name")));
				chatList.add(item);
			}
			c.close();
		}
		return chatList;
	}

	public synchronized User getChatUser(String uid) {
		String sql = "select * from " + quoteName(TAB_CHAT_USER) + " where user_id = ? ";
		Cursor c = query(sql, new String[] { uid });
		User user = null;
		if (c != null) {
			while (c.moveToNext()) {
				user = new User();
				user.setUid(c.getString(c.getColumnIndex("user_id")));
				user.setAvatar(c.getString(c.getColumnIndex("user_head")));
				user.setName(c.getString(c.getColumnIndex("user_name")));
			}
			c.close();
		}
		return user;
	}

	public synchronized void updateUserInfo(User user) {
		if (user != null) {
			ContentValues cv = new ContentValues();
			if (itemIsExist(TAB_CHAT_USER, user.getUid())) {
				cv.put("user_head", user.getAvatar());
				cv.put("user_name", user.getName());
				String where = " user_id = ? ";
				String[] whereArgs = new String[] { user.getUid() };
				update(TAB_CHAT_USER, cv, where, whereArgs);
			} else {
				cv.put("user_head", user.getAvatar());
				cv.put("user_name", user.getName());
				cv.put("user_id", user.getUid());
				insert(TAB_CHAT_USER, null, cv);
			}
		}
	}

	public synchronized void addChatUserList(List<User> users) {
		if (users != null) {
			if (isTabExit(TAB_CHAT_USER)) {
				delete(TAB_CHAT_USER, null, null);
			}
			for (User user : users) {
				updateUserInfo(user);
			}
		}
	}

	public synchronized int deleteChat(String uid) {
		deleteChatList(uid);
		int c = 0;
		try {
			c = delete(getChatTab(uid), null, null);
		} catch (Exception e) {
		}
		String sql = "DROP TABLE IF EXISTS " + quoteName(getChatTab(uid));
		db.execSQL(sql.toString());
		return c;
	}

	public synchronized int deleteGroupChat(String groupId) {
		int c = 0;
		try {
			if(isTabExit(getChatTab(groupId))) {
				c = delete(getChatTab(groupId), null, null);
			}
		} catch (Exception e) {
		}
		String sql = "DROP TABLE IF EXISTS " + quoteName(getChatTab(groupId));
		db.execSQL(sql.toString());
		return c;
	}

	public synchronized void deleteChatAllMsg() {
		List<ChatListItem> chatList = getChatList();
		for (ChatListItem item : chatList) {
			deleteChatList(item.getUserId());
			try {
				delete(getChatTab(item.getUserId()), null, null);
			} catch (Exception e) {
			}
			String sql = "DROP TABLE IF EXISTS " + quoteName(getChatTab(item.getUserId()));
			db.execSQL(sql.toString());
		}
	}

	private synchronized void deleteAllChat() {
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String tableName = cursor.getString(0);
			if (tableName.startsWith(TAB_CHAT_LIST) || tableName.startsWith(TAB_CHAT_ITEM)) {
				String sql2 = "DROP TABLE IF EXISTS " + quoteName(tableName);
				db.execSQL(sql2);
			}
		}
		cursor.close();
	}

	public synchronized int deleteOneChat(IMessageData data, boolean isGroup) {
		int c = delete(getChatTab(isGroup ? data.getGrpid() : data.getUid()), " msg_id = ? or chat_sn = ? ", new String[] { data.getMsgid(), data.getSn() });
		if (!isGroup) {
			IMessageData d = getLastestChat(data.getUid());
			if (d == null || TextUtils.isEmpty(d.getUid())) {
				deleteChatList(data.getUid());
			}
		}
		return c;
	}

	public synchronized IMessageData getLastestChat(String uid) {
		IMessageData data = null;
		IMessageData data1 = null;
		String tab = getChatTab(uid);
		if (!isTabExit(tab)) {
			data = new IMessageData();
		} else {
			String sql1 = " (select * from " + quoteName(tab) + " where  chat_type < '2' ) ";
			String sql = " select * from " + quoteName(tab) + " where  chat_time = ( select max(chat_time) from " + sql1 + " ) ";
			Cursor c = query(sql, null);
			if (c != null) {
				List<IMessageData> d = getChatFromCursor(c);
				if (d.size() > 0) {
					data1 = d.get(0);
				}
				data = data1;
			}
		}
		return data;
	}

	public void addGroupMsg(List<GroupMessage> groupMsgList, CommonCallback commonCallback) {
		if (groupMsgList != null && groupMsgList.size() != 0) {
			for (IMessageData d : groupMsgList) {
				d.setStatus(2);
				addGroupMsg(d);
			}
			commonCallback.callback();
		}
	}

	public void addGroupMsg(IMessageData groupMsg) {
		if (groupMsg != null && !isGroupMsgExist(groupMsg)) {
			if (groupMsg.getContent() != null && TextUtils.isEmpty(groupMsg.getContent().getTextmessage())) {
				groupMsg.getContent().setTextmessage(groupMsg.getContent().getText());
			}

			User user = groupMsg.getUser();
			if (user != null) {
				updateUserInfo(user);
				groupMsg.setUid(user.getUid());
				if (!TextUtils.equals(me.getUid(), user.getUid())) {
					SysConfigTool.saveGroupUnread(groupMsg.getGrpid(), 1);
				}
			}
			doAddMsg(groupMsg, groupMsg.getGrpid());
		}
	}

	private boolean isGroupMsgExist(IMessageData groupMsg) {
		boolean z = false;
		if (!TextUtils.isEmpty(groupMsg.getMsgid())) {
			createChatTab(groupMsg.getGrpid());
			String sql = "select * from " + quoteName(getChatTab(groupMsg.getGrpid())) + " where msg_id = ? ";
			Cursor c = query(sql, new String[] { groupMsg.getMsgid() });
			if (c != null) {
				int count = c.getCount();
				c.close();
				z = count > 0;
			}
		}
		return z;
	}

	private void doAddMsg(IMessageData chat, String tabTag) {
		createChatTab(tabTag);
		IMessageContent content = chat.getContent();
		if (content != null) {
			ContentValues cv = new ContentValues();
			cv.put("user_id", chat.getUid());
			cv.put("group_id", chat.getGrpid());
			cv.put("chat_time", chat.getCreated());
			cv.put("chat_status", chat.getStatus());
			cv.put("chat_type", chat.getType());
			cv.put("chat_sn", chat.getSn());
			cv.put("msg_id", chat.getMsgid());
			cv.put("image_path", chat.getImagePath());
			cv.put("image_what", chat.getWhat());
			String con = content.getTextmessage();
			switch (chat.getType()) {
			case 1:
				con = content.getImage();
				cv.put("image_width", content.getSize().getW());
				cv.put("image_height", content.getSize().getH());
				break;
			case 2:
				con = content.getType() + "";
				break;
			}
			cv.put("chat_content", con);
			insert(getChatTab(tabTag), null, cv);
		}
	}

	private void deleteChatList(String uid) {
		delete(TAB_CHAT_LIST, " user_id = ? ", new String[] { uid });
	}

	private synchronized void addChatList(ChatListItem item) {
		if (item != null) {
			ContentValues cv = new ContentValues();
			cv.put("un_read", item.getUnRead());
			cv.put("update_time", item.getUpdateTime());
			cv.put("user_id", item.getUserId());
			cv.put("msg_id", item.getChatId());
			String w = " user_id = ? ";
			if (itemIsExist(TAB_CHAT_LIST, item.getUserId())) {
				update(TAB_CHAT_LIST, cv, w, new String[] { item.getUserId() });
			} else {
				insert(TAB_CHAT_LIST, null, cv);
			}
		}
	}

	private synchronized boolean itemIsExist(String tab, String userId) {
		boolean z = false;
		String sql = "select * from " + quoteName(tab) + " where user_id = ? ";
		Cursor c = query(sql, new String[] { userId });
		if (c != null) {
			int count = c.getCount();
			c.close();
			z = count > 0;
		}
		return z;
	}

	private synchronized boolean isTabExit(String t) {
		boolean z = false;
		String sql = " select count(*) from sqlite_master where type='table' and name=?";
		Cursor c = query(sql, new String[] { t });
		if (c != null) {
			int a = 0;
			while (c.moveToNext()) {
				a = c.getInt(0);
			}
			c.close();
			if (a > 0) {
				z = true;
			}
		}
		return z;
	}

	private synchronized List<IMessageData> getChatFromCursor(Cursor c) {
		List<IMessageData> chatList = new ArrayList<IMessageData>();
		c.moveToLast();
		while (!c.isBeforeFirst()) {
			IMessageData item = new IMessageData();
			item.setUid(c.getString(c.getColumnIndex("user_id")));
			item.setGrpid(c.getString(c.getColumnIndex("group_id")));
			item.setCreated(c.getLong(c.getColumnIndex("chat_time")));
			item.setStatus(c.getInt(c.getColumnIndex("chat_status")));
			item.setType(c.getInt(c.getColumnIndex("chat_type")));
			item.setSn(c.getString(c.getColumnIndex("chat_sn")));
			item.setMsgid(c.getString(c.getColumnIndex("msg_id")));
			item.setImagePath(c.getString(c.getColumnIndex("image_path")));
			item.setWhat(c.getInt(c.getColumnIndex("image_what")));
			IMessageContent con = new IMessageContent();
			switch (item.getType()) {
			case 0:
				con.setTextmessage(c.getString(c.getColumnIndex("chat_content")));
				break;
			case 1:
				con.setImage(c.getString(c.getColumnIndex("chat_content")));
				int i = c.getInt(c.getColumnIndex("image_width"));
				int j = c.getInt(c.getColumnIndex("image_height"));
				ImageSize size = new ImageSize(i, j);
				con.setSize(size);
				break;
			case 2:
				con.setType(Integer.parseInt(c.getString(c.getColumnIndex("chat_content"))));
				break;
			}
			item.setContent(con);
			
			User user = getChatUser(item.getUid());
			item.setUser(user);

			chatList.add(item);
			c.moveToPrevious();
		}
		c.close();
		return chatList;
	}

	private synchronized ChatListItem createChatList(IMessageData chat, String chattingUId) {
		ChatListItem item = getChatListByUser(chat.getUid());
		String chatId;
		int unRead;
		if (!TextUtils.isEmpty(chat.getSn())) {
			chatId = chat.getSn();
			unRead = 0;
		} else {
			chatId = chat.getMsgid();
			if (TextUtils.equals(chat.getUid(), chattingUId)) {
				unRead = 0;
			} else {
				unRead = item.getUnRead() + 1;
			}
		}
		item.setChatId(chatId);
		item.setUnRead(unRead);
		item.setUpdateTime(chat.getCreated());
		item.setUserId(chat.getUid());
		return item;
	}

	private synchronized ChatListItem getChatListByUser(String uid) {
		ChatListItem item = new ChatListItem();
		String sql = "select * from " + quoteName(TAB_CHAT_LIST) + " where user_id = ? ";
		Cursor c = query(sql, new String[] { uid });
		if (c != null) {
			while (c.moveToNext()) {
				item.setUserId(c.getString(c.getColumnIndex("user_id")));
				item.setChatId(c.getString(c.getColumnIndex("msg_id")));
				item.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
				item.setUnRead(c.getInt(c.getColumnIndex("un_read")));
			}
			c.close();
		}
		return item;
	}

	private synchronized String getChatTab(String uid) {
		String s = uid.replace(".", "_");
		return TAB_CHAT_ITEM + "_" + s;
	}
	
	private synchronized String getGroupChatTab(String uid) {
		String s = uid.replace(".", "_");
		return TAB_GROUP_CHAT_ITEM + "_" + s;
	}

	private synchronized void deleteExists(SQLiteDatabase db) {
		String sql = "select name from sqlite_master where type='table' order by name";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String tableName = cursor.getString(0);
			if (tableName.startsWith("bendi_chat_")) {
				String sql2 = "DROP TABLE IF EXISTS " + quoteName(tableName);
				db.execSQL(sql2);
			}
		}
		cursor.close();
	}

	private synchronized Cursor query(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return cursor;
	}

	public synchronized int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		int i = 0;
		try {
			i = db.update(quoteName(tableName), values, whereClause, whereArgs);
			L.e(TAG, "update:tableName=" + tableName + ":values=" + values + ":where=" + whereClause + ":whereArgs="
					+ whereArgs[0] + ":i=" + i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public synchronized long insert(String tabName, String nullColumnHack, ContentValues values) {
		long l = db.insert(quoteName(tabName), nullColumnHack, values);
		L.e(TAG, "insert:tabName=" + tabName + ":values=" + values + ":i=" + l);
		return l;
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(quoteName(table), whereClause, whereArgs);
	}

	public synchronized void beginTransaction() {
		db.beginTransaction();
	}

	public synchronized void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public synchronized void endTransaction() {
		db.endTransaction();
	}

	public synchronized void exec(String sql, Object[] objects) {
		db.execSQL(sql, objects);
	}

}
