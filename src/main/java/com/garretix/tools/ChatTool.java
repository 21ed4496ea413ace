/*
 * Builds the outgoing IMessageBase envelopes: chat messages from message data, plus check-ins,
 * notify messages, and group join, quit, subscribe and unsubscribe requests. Each envelope gets an
 * action path, a serial number, a timestamp, the device language and a category. createChatData
 * builds the payload that createChatMsg then wraps.
 */
package com.garretix.tools;

import com.garretix.entity.IMessageContent;
import com.garretix.entity.IMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.service.IMessageBase;

import java.io.File;

/**
 * 消息的产生逻辑方法
 */
public class ChatTool {

	/**
	 * Values for chatType; any value other than PRIVATE_CHAT is treated as a group chat.
	 */
	public static final int PRIVATE_CHAT = 0;
	public static final int GROUP_CHAT = 1;

	/**
	 * 创建聊天消息
	 * 
	 * @param data
	 *            消息数据
	 * @param chatType
	 *            私聊或群聊
	 * @param isRecent
	 *            是否为最近消息
	 * @return 聊天消息，data为null时返回null
	 */
	public static IMessageBase createChatMsg(IMessageData data, int chatType,
			int isRecent) {
		IMessageBase chatMsg = null;
		if (data == null) {
			return null;
		}
		// Clears the user object from the payload; this changes the caller's data in place.
		data.setUser(null);
		chatMsg = new IMessageBase();

		if (chatType == PRIVATE_CHAT) {
			chatMsg.setAction("/im/send");
			// Private messages are sent without a group id, even though createChatData set it to
			// the same id as uid.
			data.setGrpid(null);
		} else {
			chatMsg.setAction("/group/send");
		}
		chatMsg.setCategory(IMessageBase.SEND_RECEIVE);
		chatMsg.setRecent(isRecent);
		chatMsg.setSn(data.getSn());
		chatMsg.setLang(DeviceTool.getLanguage());
		// created holds ts / 1000, so the sub-second part is lost: ts 12345678 gives created 12345
		// and timestamp 12345000.
		chatMsg.setTimestamp(data.getCreated() * 1000L);
		chatMsg.setData(data);
		return chatMsg;
	}

	public static IMessageData createChatData(int chatType, int type,
			String id, String vmsg, File voice, ImageSize biSize) {
		long ts = DateTool.getCurrentTime();
		IMessageData data = new IMessageData();
		// Uid and group id both take the same id; createChatMsg clears grpid again for private
		// chats.
		data.setUid(id);
		data.setGrpid(id);

		IMessageContent content = new IMessageContent();
		// type 0 为文字消息
		if (type == 0) {
			if (chatType == PRIVATE_CHAT) {
				// Private text goes through RC4.Encrypt on its default-charset bytes into
				// textmessage, while group text stays plain in text; vmsg must be non-null for
				// type 0.
				content.setTextmessage(RC4.Encrypt(vmsg.getBytes()));
			} else {
				content.setText(vmsg);
			}
		} else {
			// For any non-zero type only the image size is set here; the file path goes into
			// imagePath below.
			content.setSize(biSize);
		}

		data.setType(type);
		data.setContent(content);
		data.setCreated(ts / 1000);
		// The serial is the same time written as a decimal string; what gets it cast to int, which
		// keeps only the low 32 bits.
		data.setSn(ts + "");
		data.setWhat((int) ts);
		data.setImagePath(voice == null ? null : voice.getAbsolutePath());
		// New outgoing data starts with status 1.
		data.setStatus(1);
		return data;
	}

	public static IMessageBase createCheckIn() {
		IMessageBase checkin = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setAccess_token(SysConfigTool.getAccessToken());
		double latitude = SysConfigTool.getLatitude();
		double longitude = SysConfigTool.getLongitude();
		// Coordinates are attached only when both are non-zero, so a latitude of 0.0 with a
		// non-zero longitude is also left out.
		if ((latitude != 0.0) && (longitude != 0.0)) {
			data.setLatitude(latitude);
			data.setLongitude(longitude);
		}
		checkin.setAction("/im/checkin");
		// getCurrentTime is called twice, so sn and timestamp can differ slightly.
		checkin.setSn(DateTool.getCurrentTime() + "");
		checkin.setTimestamp(DateTool.getCurrentTime());
		checkin.setLang(DeviceTool.getLanguage());
		checkin.setData(data);
		checkin.setRecent(0);
		checkin.setCategory(IMessageBase.OTHER_MSG);
		return checkin;
	}

	/**
	 * Builds a /im/notify envelope that echoes the msgid and uid of original with type 2.
	 */
	public static IMessageBase createNotify(IMessageData original) {
		IMessageBase notify = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setMsgid(original.getMsgid());
		data.setUid(original.getUid());
		data.setType(2);
		notify.setAction("/im/notify");
		notify.setSn(DateTool.getCurrentTime() + "");
		notify.setTimestamp(DateTool.getCurrentTime());
		notify.setLang(DeviceTool.getLanguage());
		notify.setData(data);
		notify.setRecent(0);
		notify.setCategory(IMessageBase.OTHER_MSG);
		return notify;
	}

	/**
	 * Like createNotify, but it echoes grpid instead of uid and uses GROUP_NOTIFY rather than
	 * OTHER_MSG.
	 */
	public static IMessageBase createGroupNotify(IMessageData original) {
		IMessageBase groupNotify = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setMsgid(original.getMsgid());
		data.setGrpid(original.getGrpid());
		data.setType(2);
		groupNotify.setAction("/group/notify");
		groupNotify.setSn(DateTool.getCurrentTime() + "");
		groupNotify.setTimestamp(DateTool.getCurrentTime());
		groupNotify.setLang(DeviceTool.getLanguage());
		groupNotify.setData(data);
		groupNotify.setRecent(0);
		groupNotify.setCategory(IMessageBase.GROUP_NOTIFY);
		return groupNotify;
	}

	/**
	 * Applies the same non-zero location rule as createCheckIn.
	 */
	public static IMessageBase createGroupJoin(String id) {
		IMessageBase groupJoin = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setGrpid(id);
		double latitude = SysConfigTool.getLatitude();
		double longitude = SysConfigTool.getLongitude();
		if ((latitude != 0.0) && (longitude != 0.0)) {
			data.setLatitude(latitude);
			data.setLongitude(longitude);
		}
		groupJoin.setAction("/group/join");
		groupJoin.setSn(DateTool.getCurrentTime() + "");
		groupJoin.setTimestamp(DateTool.getCurrentTime());
		groupJoin.setLang(DeviceTool.getLanguage());
		groupJoin.setData(data);
		groupJoin.setRecent(0);
		groupJoin.setCategory(IMessageBase.OTHER_MSG);
		return groupJoin;
	}

	public static IMessageBase createGroupQuit(String id) {
		IMessageBase groupQuit = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setGrpid(id);
		groupQuit.setAction("/group/quit");
		groupQuit.setSn(DateTool.getCurrentTime() + "");
		groupQuit.setTimestamp(DateTool.getCurrentTime());
		groupQuit.setLang(DeviceTool.getLanguage());
		groupQuit.setData(data);
		groupQuit.setRecent(0);
		groupQuit.setCategory(IMessageBase.OTHER_MSG);
		return groupQuit;
	}

	/**
	 * Subscribe and unsubscribe differ only in their action path; both carry just grpid.
	 */
	public static IMessageBase groupSubscribe(String id) {
		IMessageBase groupSubscribe = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setGrpid(id);
		groupSubscribe.setAction("/group/subscribe");
		groupSubscribe.setSn(DateTool.getCurrentTime() + "");
		groupSubscribe.setTimestamp(DateTool.getCurrentTime());
		groupSubscribe.setLang(DeviceTool.getLanguage());
		groupSubscribe.setData(data);
		groupSubscribe.setRecent(0);
		groupSubscribe.setCategory(IMessageBase.OTHER_MSG);
		return groupSubscribe;
	}

	public static IMessageBase groupUnsubscribe(String id) {
		IMessageBase groupUnsubscribe = new IMessageBase();
		IMessageData data = new IMessageData();
		data.setGrpid(id);
		groupUnsubscribe.setAction("/group/unsubscribe");
		groupUnsubscribe.setSn(DateTool.getCurrentTime() + "");
		groupUnsubscribe.setTimestamp(DateTool.getCurrentTime());
		groupUnsubscribe.setLang(DeviceTool.getLanguage());
		groupUnsubscribe.setData(data);
		groupUnsubscribe.setRecent(0);
		groupUnsubscribe.setCategory(IMessageBase.OTHER_MSG);
		return groupUnsubscribe;
	}
}
