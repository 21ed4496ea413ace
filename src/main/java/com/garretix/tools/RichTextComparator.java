/*
 * Tells whether two rich-text drafts match on title, html, cover path and the ordered image paths,
 * treating null and empty strings alike.
 */
package com.garretix.tools;

import android.text.TextUtils;

import com.garretix.RichTextImage;
import com.garretix.entity.RichTextBase;

import java.util.List;

/**
 * 长文草稿比较; 按名字筛选联系人见 ListTool.getmDataSub。
 */
public class RichTextComparator {

	/**
	 * 标题, 正文, 封面和插图路径都相同时为 true(空串与 null 视为相同)。
	 */
	public static boolean isSame(RichTextBase a, RichTextBase b) {
		if (a == null || b == null) {
			// Two nulls are the same; one null is not.
			return a == b;
		}
		if (!same(a.getTitle(), b.getTitle()) || !same(a.getHtml(), b.getHtml())
				|| !same(a.getCoverPath(), b.getCoverPath())) {
			return false;
		}
		List<RichTextImage> x = a.getRichTextImages();
		List<RichTextImage> y = b.getRichTextImages();
		// Null image lists count as empty, so a null list and an empty one compare equal; a
		// differing count ends early.
		int nx = x == null ? 0 : x.size();
		int ny = y == null ? 0 : y.size();
		if (nx != ny) {
			return false;
		}
		for (int i = 0; i < nx; i++) {
			if (!same(x.get(i).getPath(), y.get(i).getPath())) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(String s, String t) {
		return TextUtils.equals(s == null ? "" : s, t == null ? "" : t);
	}
}
