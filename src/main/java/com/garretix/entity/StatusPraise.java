/*
 * Holds a status's praise count, the users who praised it and a result code, and parses them from
 * a fastjson object, turning each non-empty entry of "praises" into a User.
 */
package com.garretix.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: StatusPraise
 * @Description: 保存点赞的用户
 */
public class StatusPraise implements Serializable {
	private static final long serialVersionUID = 1L;
	private String statusId;
	private int praisecount;
	private List<User> praises;
	/**
	 * Read from the "result" key as an integer; a missing key gives 0.
	 */
	private int result;

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public List<User> getPraises() {
		return praises;
	}

	public void setPraises(List<User> praises) {
		this.praises = praises;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * When "praises" is absent the list stays null, while an empty array gives an empty list.
	 * statusId is not read here and must be set by the caller.
	 */
	public static StatusPraise json2StatusPraise(JSONObject json) {

		StatusPraise statusPraise = new StatusPraise();

		int praisecount = json.getIntValue("praisecount");

		JSONArray praiseJSArr = json.getJSONArray("praises");
		if (praiseJSArr != null) {
			List<User> userList = new ArrayList<User>();
			for (int i = 0; i < praiseJSArr.size(); i++) {
				JSONObject praiseJS = praiseJSArr.getJSONObject(i);
				// Null or empty entries are skipped, so the list size can be smaller than the
				// array size and can differ from praisecount.
				if (praiseJS == null || praiseJS.isEmpty())
					continue;
				User user = User.json2User(praiseJS);
				userList.add(user);
			}
			statusPraise.setPraises(userList);
		}
		int result = json.getIntValue("result");

		statusPraise.setPraisecount(praisecount);
		statusPraise.setResult(result);

		return statusPraise;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

}
