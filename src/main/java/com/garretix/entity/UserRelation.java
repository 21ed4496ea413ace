/*
 * Collects one page of a user relation list as the protocols assemble it. count holds the server
 * total, and only the list that fits the request is filled: UserInvitesProtocol sets count and
 * results, leaving userFeeds and userNotifys null.
 */
package com.garretix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户关系列表 (关注, 粉丝, 圈子, 提醒...), 由协议层组装
 * @ClassName: UserRelation
 */
public class UserRelation implements Serializable {

	private int count;

	private List<User> results;

	private List<UserCircle> userFeeds;

	private List<UserNotify> userNotifys;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<User> getResults() {
		return results;
	}

	public void setResults(List<User> results) {
		this.results = results;
	}

	public List<UserCircle> getUserFeeds() {
		return userFeeds;
	}

	public void setUserFeeds(List<UserCircle> userFeeds) {
		this.userFeeds = userFeeds;
	}

	public List<UserNotify> getUserNotifys() {
		return userNotifys;
	}

	public void setUserNotifys(List<UserNotify> userNotifys) {
		this.userNotifys = userNotifys;
	}

}
