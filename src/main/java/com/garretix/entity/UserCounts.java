/*
 * Holds a user's four counters, for posts, praises, follows and fans, as plain ints that start at
 * 0. It is Serializable, so it can be written with Java object streams.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 用户计数 (动态, 赞, 关注, 粉丝)
 * @ClassName: UserCounts
 */
public class UserCounts implements Serializable {

	private int statuses;

	private int praises;

	private int follows;

	private int fans;

	public int getStatuses() {
		return statuses;
	}

	public void setStatuses(int statuses) {
		this.statuses = statuses;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public int getFollows() {
		return follows;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

}
