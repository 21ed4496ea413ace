/*
 * Holds a long-form draft: a title, the HTML body, the cropped and original cover paths, and the
 * list of inserted images.
 */
package com.garretix.entity;

import com.garretix.RichTextImage;

import java.io.Serializable;
import java.util.List;

/**
 * 长文草稿: 标题, html 正文, 封面, 插图
 * @ClassName: RichTextBase
 */
public class RichTextBase implements Serializable {

	private String title;

	private String html;

	// 封面 (裁剪后)
	private String coverPath;

	// 封面原图 (SD卡)
	private String coverSDPath;

	/**
	 * The setter stores the given list reference and the getter returns the same reference, so
	 * changes made through either one are shared with this draft.
	 */
	private List<RichTextImage> richTextImages;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getCoverSDPath() {
		return coverSDPath;
	}

	public void setCoverSDPath(String coverSDPath) {
		this.coverSDPath = coverSDPath;
	}

	public List<RichTextImage> getRichTextImages() {
		return richTextImages;
	}

	public void setRichTextImages(List<RichTextImage> richTextImages) {
		this.richTextImages = richTextImages;
	}

}
