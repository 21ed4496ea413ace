/*
 * Wraps a page of status comments together with a total count, and builds it from a fastjson
 * object by parsing each entry of "results" through StatusComment.json2StatusComment.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: StatusComments
 */
public class StatusComments implements Serializable{

	private int count;
	private List<StatusComment> statusCommmets;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<StatusComment> getStatusCommmets() {
		return statusCommmets;
	}

	public void setStatusCommmets(List<StatusComment> statusCommmets) {
		this.statusCommmets = statusCommmets;
	}

	/**
	 * The count is taken from the "count" key, not from the list size. A missing "results" array
	 * gives an empty list. For example, three results with one empty object give a list of two
	 * while count keeps whatever the server sent.
	 */
	public static StatusComments json2StatusComments(JSONObject json) {
		StatusComments StatusCommets = new StatusComments();
		int count = json.getIntValue("count");
		JSONArray results = json.getJSONArray("results");
		List<StatusComment> statusCommmetsList = new ArrayList<StatusComment>();
		for (int i = 0; results != null && i < results.size(); i++) {
			JSONObject statusCItem = results.getJSONObject(i);
			if (statusCItem == null || statusCItem.isEmpty())
				continue;
			StatusComment statusComment = StatusComment.json2StatusComment(statusCItem);
			statusCommmetsList.add(statusComment);
		}
		StatusCommets.setCount(count);
		StatusCommets.setStatusCommmets(statusCommmetsList);
		return StatusCommets;
	}

}
