/*
 * Holds one page of posts: the server's total count and the parsed posts. json2StatusList turns
 * each element of "results" into a Status through Status.json2Status.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表 (data: count, results)
 * @ClassName: StatusList
 */
public class StatusList implements Serializable {

	private int count;

	private List<Status> statusList;

	public StatusList() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Status> getStatusList() {
		return statusList;
	}

	public void setStatusList(List<Status> statusList) {
		this.statusList = statusList;
	}

	/**
	 * count is copied from the JSON and is not the list length. Empty entries and posts that
	 * json2Status rejects are skipped, so "count": 20 with three results, one of them empty, gives
	 * a list of 2 and a count of 20. The list is empty, not null, when "results" is missing.
	 */
	public static StatusList json2StatusList(JSONObject data) {
		StatusList statusList = new StatusList();
		int count = data.getIntValue("count");
		List<Status> list = new ArrayList<Status>();
		JSONArray results = data.getJSONArray("results");
		if (results != null) {
			for (int i = 0; i < results.size(); i++) {
				JSONObject statusJs = results.getJSONObject(i);
				if (statusJs == null || statusJs.isEmpty())
					continue;
				Status status = Status.json2Status(statusJs);
				if (status != null)
					list.add(status);
			}
		}
		statusList.setCount(count);
		statusList.setStatusList(list);
		return statusList;
	}

}
