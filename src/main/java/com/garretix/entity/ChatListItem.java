/*
 * Holds one row of the conversation list: the peer's user id and User object, the last message as
 * IMessageData, the chat id, the update time and the unread count. It only stores values; nothing
 * here keeps userId and user.getId() in step, or updates the count.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 会话列表项
 * @ClassName: ChatListItem
 */
public class ChatListItem implements Serializable {

	private String userId;

	private User user;

	// 最后一条消息
	private IMessageData data;

	private String chatId;

	private long updateTime;

	// 未读数
	private int unRead;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public IMessageData getData() {
		return data;
	}

	public void setData(IMessageData data) {
		this.data = data;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

}
