/*
 * Holds one comment on a status, with the commenting user, the user being replied to, the text and
 * the creation time, and parses it from a fastjson object. Nested user objects go through
 * User.json2User and are attached only when present and non-empty.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * @ClassName: StatusComment
 */
public class StatusComment implements Serializable{

	private String id;
	// 评论用户
	private User user;
	// 被评论用户
	private User referuser;
	// 评论内容
	private String content;
	/**
	 * Filled from the "created" key by json2StatusComment.
	 */
	private long createdTime;
	/**
	 * json2StatusComment never sets this, so the caller has to fill it.
	 */
	private String statusid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getReferuser() {
		return referuser;
	}

	public void setReferuser(User referuser) {
		this.referuser = referuser;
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

	public String getStatusid() {
		return statusid;
	}

	public void setStatusid(String statusid) {
		this.statusid = statusid;
	}

	/**
	 * The object is created before any key is read, so if a JSONException is caught, the partly
	 * filled comment is still returned instead of null.
	 */
	public static StatusComment json2StatusComment(JSONObject jsonStatusComment) {

		StatusComment statusComment = null;
		try {

			statusComment = new StatusComment();

			// The comment id is read from the "_id" key.
			String id = jsonStatusComment.getString("_id");

			String content = jsonStatusComment.getString("content");

			long created = jsonStatusComment.getLongValue("created");

			JSONObject referuserJS = jsonStatusComment.getJSONObject("referuser");
			if (referuserJS != null && !referuserJS.isEmpty()) {
				User referuser = User.json2User(referuserJS);
				statusComment.setReferuser(referuser);
			}

			JSONObject userJS = jsonStatusComment.getJSONObject("user");
			if (userJS != null && !userJS.isEmpty()) {
				User user = User.json2User(userJS);
				statusComment.setUser(user);
			}

			statusComment.setId(id);
			statusComment.setCreatedTime(created);
			statusComment.setContent(content);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusComment;
	}

}
