/*
 * Holds one image's local path, its uploaded URL and a state code; being Serializable, it can be
 * put into an Intent or Bundle extra.
 */
package com.garretix;

import java.io.Serializable;

/**
 * 长文中的一张插图: 本地路径, 上传后的地址
 * type: 0 未上传, 1 上传中, 2 已上传
 * @ClassName: RichTextImage
 */
public class RichTextImage implements Serializable {

	private String path;

	private String url;

	/**
	 * Nothing here checks that the code stays in the range the class comment lists.
	 */
	private int type;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
