/*
 * Holds one notification, with its type, optional related status, alert text, time and users, and
 * parses it from a fastjson object. The related status goes through Status.json2Status and the
 * source user through User.json2User.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * @ClassName: UserNotify
 */
public class UserNotify implements Serializable {

	private String id;

	/**
	 * Read from the "type" key; a missing key gives 0.
	 */
	private int type;

	// set for any type other than 0
	private Status status;

	// alert content
	private String content;

	private long createdTime;

	private User sourceUser;

	/**
	 * json2UserNotify never sets this field.
	 */
	private User goalUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getGoalUser() {
		return goalUser;
	}

	public void setGoalUser(User goalUser) {
		this.goalUser = goalUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public User getSourceUser() {
		return sourceUser;
	}

	public void setSourceUser(User sourceUser) {
		this.sourceUser = sourceUser;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * The notification id comes from "_id", and the source user comes from the "user" key.
	 */
	public static UserNotify json2UserNotify(JSONObject result) {

		UserNotify userNotify = new UserNotify();

		String id = result.getString("_id");

		int type = result.getIntValue("type");
		// Even for a non-zero type, status stays null when "target" is missing or empty.
		if (type != 0) {
			JSONObject types = result.getJSONObject("target");
			if (types != null && !types.isEmpty()) {
				Status statusType = Status.json2Status(types);
				userNotify.setStatus(statusType);
			}
		}
		String content = result.getString("content");

		long created = result.getLongValue("created");

		JSONObject userJs = result.getJSONObject("user");
		if (userJs != null && !userJs.isEmpty()) {
			User sourceUser = User.json2User(userJs);
			userNotify.setSourceUser(sourceUser);
		}

		userNotify.setType(type);
		userNotify.setId(id);
		userNotify.setContent(content);
		userNotify.setCreatedTime(created);
		return userNotify;
	}
}
