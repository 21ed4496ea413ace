/*
 * Holds only the title string of one group header.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 可展开列表的分组标题
 * @ClassName: ExpandableGroup
 */
public class ExpandableGroup implements Serializable {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
