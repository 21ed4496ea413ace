/*
 * Holds one grid entry: an image path, a display name and the int header id that ties the item to
 * its section.
 */
package com.garretix.entity;

import java.io.Serializable;

/**
 * 封面网格项 (headerId = 所属分类的序号)
 * @ClassName: GridItem
 */
public class GridItem implements Serializable {

	private String path;

	private String name;

	private int headerId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

}
