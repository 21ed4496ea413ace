/*
 * Holds one process-wide draft of rich text: the HTML body and its inserted images keyed by local
 * path. Every method synchronizes on the single instance, and getImages returns a copy in
 * insertion order, so callers can iterate while the editor changes the map.
 */
package com.garretix.chat;

import android.text.TextUtils;

import com.garretix.RichTextImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在编辑的长文: 正文 HTML 与其中的插图(按本地路径, 按插入顺序)。全应用一份,
 * 编辑页, 草稿与发表都用它; 放弃编辑时 clear。
 */
public class RichTextMediaManager {
	private static RichTextMediaManager instance;

	private final Map<String, RichTextImage> images = new LinkedHashMap<String, RichTextImage>();
	private String html;

	/**
	 * Created on first call; synchronized so two threads cannot create two instances.
	 */
	public static synchronized RichTextMediaManager getInstance() {
		if (instance == null) {
			instance = new RichTextMediaManager();
		}
		return instance;
	}

	/** 同一路径只记一次, 后来的替换先前的 */
	public synchronized void addImage(RichTextImage image) {
		if (image != null && !TextUtils.isEmpty(image.getPath())) {
			// Putting an existing path replaces its image but keeps the path's original place in
			// the order.
			images.put(image.getPath(), image);
		}
	}

	/** 编辑器报告这张图已从正文中去掉 */
	public synchronized void onImageChanged(String path) {
		if (!TextUtils.isEmpty(path)) {
			images.remove(path);
		}
	}

	/** 正文中的插图, 按插入顺序 */
	public synchronized List<RichTextImage> getImages() {
		return new ArrayList<RichTextImage>(images.values());
	}

	public synchronized void setHtml(String html) {
		this.html = html;
	}

	public synchronized void clear() {
		images.clear();
		html = null;
	}
}
