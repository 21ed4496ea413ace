package com.garretix.entity;

import java.io.Serializable;

/**
 * 推送消息 (/im/push): type, badage, created, body, targetid
 * @ClassName: IPushMessageData
 */
public class IPushMessageData extends IMessageData implements Serializable {

	// 角标数
	private int badage;

	// 通知文字
	private String body;

	// 目标 (动态或用户) id
	private String targetid;

	public int getBadage() {
		return badage;
	}

	public void setBadage(int badage) {
		this.badage = badage;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTargetid() {
		return targetid;
	}

	public void setTargetid(String targetid) {
		this.targetid = targetid;
	}

}
