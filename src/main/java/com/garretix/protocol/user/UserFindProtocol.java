/*
 * Parses the "user/find" search reply into a UserRelation holding the server count and the
 * matching users, and sends it to the handler as msg.obj under what. Users come from
 * User.json2User on each non-empty element of data.results. An empty data object sends an empty
 * message. Non-zero codes, JSON errors and null responses go to processErrorMsg, the last two with
 * the local codes 80002 and 80001.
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

/**
 * 查找用户
 *
 */
public class UserFindProtocol extends BaseProtocol {

	public static final String url = "user/find";

	public UserFindProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if(responseObj != null)
		{
			try {
				// 解析协议数据
				JSONObject  jobj = JSONObject.parseObject(responseObj.toString());
				int code = jobj.getIntValue("code");
				String errMsg = jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					JSONObject jdata = jobj.getJSONObject("data");
					if(jdata != null && !jdata.isEmpty())
					{
						// The count is taken from the server and not checked against the number of
						// parsed users; a missing field gives 0.
						int count = jdata.getIntValue("count");
						JSONArray results = jdata.getJSONArray("results");
						// The list stays null when results is missing or empty, because it is
						// created only inside the loop.
						List<User> userList = null;
						if(results != null) {
							for (int i = 0; i < results.size(); i++) {
								if(userList == null)
									userList = new ArrayList<User>();
								JSONObject result = results.getJSONObject(i);
								// Null or empty elements are skipped, so results of [{}, {...},
								// {...}] give a two-user list.
								if(result != null && !result.isEmpty())
								{
									User user = User.json2User(result);
									userList.add(user);
								}
							}
						}
						UserRelation userRelation = new UserRelation();
						userRelation.setCount(count);
						userRelation.setResults(userList);
						Message msg = handler.obtainMessage(what);
						msg.obj = userRelation;
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(what);
					}
					break;
				default: //操作失败
					processErrorMsg(code, errMsg);
					break;
				}

			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}
		else
		{
			processErrorMsg(80001, null);
		}
	}
}
