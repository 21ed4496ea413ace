/*
 * Holds one feed entry: its id, type code, text, creation time, the user who caused it, and the
 * posts and users it involves. json2UserFeeds builds it from JSON, handing nested objects to
 * Status.json2Status and User.json2User.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子动态 (好友关注, 点赞, 评论, 发布)
 * @ClassName: UserCircle
 */
public class UserCircle implements Serializable {

	private String id;

	// 0 关注, 1 点赞, 2 评论, 5 发布新动态
	private int type;

	private String content;

	private long createdTime;

	// 发起者
	private User sourceUser;

	// 涉及的动态
	private List<Status> statuList;

	// 涉及的用户
	private List<User> userList;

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

	public List<Status> getStatuList() {
		return statuList;
	}

	public void setStatuList(List<Status> statuList) {
		this.statuList = statuList;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	/**
	 * Both lists are always set and empty when their arrays are missing, unlike Status, whose
	 * praise and comment lists stay null in that case. Empty entries are skipped and null parse
	 * results are dropped, so a post that fails to parse removes only that post. For example,
	 * "statuses" holding {} and one valid post gives a one-element list.
	 */
	public static UserCircle json2UserFeeds(JSONObject feedJs) {

		UserCircle userCircle = new UserCircle();

		// The id comes from "_id" and the creation time from "created". A missing type or time
		// reads as 0.
		userCircle.setId(feedJs.getString("_id"));
		userCircle.setType(feedJs.getIntValue("type"));
		userCircle.setContent(feedJs.getString("content"));
		userCircle.setCreatedTime(feedJs.getLongValue("created"));

		JSONObject userJs = feedJs.getJSONObject("user");
		// The source user is left null when "user" is missing or empty.
		if (userJs != null && !userJs.isEmpty()) {
			userCircle.setSourceUser(User.json2User(userJs));
		}

		List<Status> statusList = new ArrayList<Status>();
		JSONArray statusArr = feedJs.getJSONArray("statuses");
		if (statusArr != null) {
			for (int i = 0; i < statusArr.size(); i++) {
				JSONObject statusJs = statusArr.getJSONObject(i);
				if (statusJs == null || statusJs.isEmpty())
					continue;
				Status status = Status.json2Status(statusJs);
				if (status != null)
					statusList.add(status);
			}
		}
		userCircle.setStatuList(statusList);

		List<User> userList = new ArrayList<User>();
		JSONArray userArr = feedJs.getJSONArray("users");
		if (userArr != null) {
			for (int i = 0; i < userArr.size(); i++) {
				JSONObject uJs = userArr.getJSONObject(i);
				if (uJs == null || uJs.isEmpty())
					continue;
				User user = User.json2User(uJs);
				// Checked for null, so a null result from User.json2User is dropped just like a
				// failed status.
				if (user != null)
					userList.add(user);
			}
		}
		userCircle.setUserList(userList);

		return userCircle;
	}

}
