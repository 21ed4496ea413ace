/*
 * Parses the "user/feeds" reply into UserCircle entries via UserCircle.json2UserFeeds. It delivers
 * them inside a UserRelation, stored with setUserFeeds rather than setResults, together with the
 * server count. The message goes to the handler under what, and an empty data object sends an
 * empty message instead. Errors go through processErrorMsg, with the server code, with 80002 for
 * bad JSON, or with 80001 for a null response.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.UserCircle;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class UserCircleProtocol extends BaseProtocol {

	public static final String url = "user/feeds";

	public UserCircleProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if (responseObj != null) {
			try {
				// 解析协议数据
				JSONObject jobj = JSONObject.parseObject(responseObj.toString());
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
						// Unlike the user-list protocols, this list is created up front, so a
						// missing or empty results array yields an empty list rather than null.
						List<UserCircle> userFeedsList = new ArrayList<UserCircle>();
						for (int i = 0; results != null && i < results.size(); i++) {
							JSONObject result = results.getJSONObject(i);
							// Null or empty elements are skipped and every other element is added
							// as converted, so four results with one {} give three entries.
							if (result != null && !result.isEmpty()) {
								UserCircle curUserFeeds = UserCircle.json2UserFeeds(result);
								userFeedsList.add(curUserFeeds);
							}
						}
						UserRelation userRelation = new UserRelation();
						userRelation.setCount(count);
						userRelation.setUserFeeds(userFeedsList);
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
