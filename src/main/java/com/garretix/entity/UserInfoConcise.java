/*
 * Carries a user's id, display name and avatar image id for the settings page header, as plain
 * Serializable fields with no checks.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 设置页顶部的用户简要信息
 * @ClassName: UserInfoConcise
 */
public class UserInfoConcise implements Serializable {

	private String id;

	private String name;

	// 头像图片id
	private String icon;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
