/*
 * Holds a group's id, name, cover, member count, creation time and creator. json2Group builds one
 * from JSON and hands the nested "user" object to User.json2User.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 群组
 * @ClassName: Group
 */
public class Group implements Serializable {

	private String id;

	private String name;

	// 封面图片
	private String cover;

	// 成员数
	private int members;

	private long created;

	// 创建者
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * The id comes from "_id". Missing "members" or "created" read as 0 through fastjson's value
	 * getters.
	 */
	public static Group json2Group(JSONObject groupJs) {
		Group group = new Group();
		group.setId(groupJs.getString("_id"));
		group.setName(groupJs.getString("name"));
		group.setCover(groupJs.getString("cover"));
		group.setMembers(groupJs.getIntValue("members"));
		group.setCreated(groupJs.getLongValue("created"));
		JSONObject userJs = groupJs.getJSONObject("user");
		// The creator is parsed only when "user" is present and not empty; otherwise getUser()
		// returns null.
		if (userJs != null && !userJs.isEmpty()) {
			group.setUser(User.json2User(userJs));
		}
		return group;
	}

}
