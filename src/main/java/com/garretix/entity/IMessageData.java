/*
 * Carries one chat message, or a check-in payload, as plain fields whose getter names become the
 * JSON keys when serialized. Object fields such as content, user, access_token and the boxed
 * coordinates stay null until set, so they can be left out of the output. The int fields (type,
 * what, status) and created always have a value, 0 by default.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 聊天消息数据; getter 名即 socket data 的键 (fastjson 序列化, null 不输出)
 * @ClassName: IMessageData
 */
public class IMessageData implements Serializable {

	// 私聊对方 (或群聊发送者) id
	private String uid;

	private String grpid;

	private String msgid;

	private String sn;

	// 本地图片路径
	private String imagePath;

	// 0 文字, 1 图片, 2 群通知
	private int type;

	private int what;

	// 1 发送中, 2 已发送, -1 失败
	private int status;

	// 秒
	private long created;

	/**
	 * Nested message body; its own getters give the keys inside the content object.
	 */
	private IMessageContent content;

	private User user;

	// checkin
	private String access_token;

	/**
	 * Boxed Double, so the coordinate stays null, and can be left out of the serialized output,
	 * until a setter runs. The setters take a primitive double that is autoboxed, so once a value
	 * is set it cannot be set back to null through them.
	 */
	private Double latitude;

	private Double longitude;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGrpid() {
		return grpid;
	}

	public void setGrpid(String grpid) {
		this.grpid = grpid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public IMessageContent getContent() {
		return content;
	}

	public void setContent(IMessageContent content) {
		this.content = content;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
