/*
 * Holds one cover category: a name and its list of cover image strings. json2Section reads both
 * from JSON.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组封面分类 (名称 + 封面图片列表)
 * @ClassName: Section
 */
public class Section implements Serializable {

	private String name;

	private List<String> covers;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getCovers() {
		return covers;
	}

	public void setCovers(List<String> covers) {
		this.covers = covers;
	}

	/**
	 * covers is never null: it is empty when the "covers" array is missing. Null and empty entries
	 * are skipped, so ["a", "", null, "b"] gives [a, b].
	 */
	public static Section json2Section(JSONObject sectionJs) {
		Section section = new Section();
		section.setName(sectionJs.getString("name"));
		List<String> covers = new ArrayList<String>();
		JSONArray coverArr = sectionJs.getJSONArray("covers");
		if (coverArr != null) {
			for (int i = 0; i < coverArr.size(); i++) {
				String cover = coverArr.getString(i);
				if (cover != null && !cover.isEmpty())
					covers.add(cover);
			}
		}
		section.setCovers(covers);
		return section;
	}

}
