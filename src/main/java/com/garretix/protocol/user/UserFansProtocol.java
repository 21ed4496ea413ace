/*
 * Parses the "user/fans" reply into a UserRelation with the server count and a list of User
 * objects, built by User.json2User from each non-empty element of data.results. The relation goes
 * to the handler as msg.obj under what. An empty data object sends an empty message. Non-zero
 * codes, JSON errors and null responses are reported through processErrorMsg, with 80002 and 80001
 * for the last two.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class UserFansProtocol extends BaseProtocol {

	public static final String url = "user/fans";

	public UserFansProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if (responseObj != null) {
			try {
				// 解析协议数据
				JSONObject jobj = JSONObject.parseObject(responseObj
						.toString());
				int code = jobj.getIntValue("code");
				String errMsg = jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject jdata = jobj
							.getJSONObject("data");
					if (jdata != null && !jdata.isEmpty()) {
						int count = jdata.getIntValue("count");
						JSONArray results = jdata
								.getJSONArray("results");
						// The list is created lazily, so it stays null unless results has at least
						// one element. Three elements of which one is empty give a two-user list.
						List<User> userList = null;
						for (int i = 0; results != null && i < results.size(); i++) {
							if (userList == null)
								userList = new ArrayList<User>();
							JSONObject result = results.getJSONObject(i);
							if (result != null && !result.isEmpty()) {
								User user = User.json2User(result);
								userList.add(user);
							}
						}
						UserRelation userRelation = new UserRelation();
						// The count is stored as sent; getIntValue returns 0 when it is absent.
						userRelation.setCount(count);
						userRelation.setResults(userList);
						Message msg = handler.obtainMessage(what);
						msg.obj = userRelation;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(what);
					}
					break;
				default: // 操作失败
					processErrorMsg(code, errMsg);
					break;
				}

			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
