/*
 * Serializable holder for the currently selected group, AOI and own group, filled and read through
 * plain accessors with no checks.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 各种group列表信息当前选中的group
 * @ClassName: GroupCurrent
 */
public class GroupCurrent implements Serializable {

	private Group group;

	private AOI aoi;

	private Group myGroup;

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group grop) {
		this.group = grop;
	}

	public AOI getAoi() {
		return aoi;
	}

	public void setAoi(AOI aoi) {
		this.aoi = aoi;
	}

	public Group getMyGroup() {
		return myGroup;
	}

	public void setMyGroup(Group myGroup) {
		this.myGroup = myGroup;
	}
}
