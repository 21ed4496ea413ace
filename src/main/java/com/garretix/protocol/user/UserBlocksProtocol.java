/*
 * Turns the "user/blocks" reply into a UserRelation that holds the server count and a list of User
 * objects, and sends it as msg.obj under what. Each non-empty element of data.results is converted
 * by User.json2User, and null or empty elements are skipped. An empty data object sends an empty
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

public class UserBlocksProtocol extends BaseProtocol {

	public static final String url = "user/blocks";

	public UserBlocksProtocol() {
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
						// The count comes from the server and is not compared with the list size;
						// a missing field reads as 0.
						int count = jdata.getIntValue("count");
						JSONArray results = jdata.getJSONArray("results");
						// The list is created lazily inside the loop, so it stays null both when
						// results is missing and when it is an empty array. With [{}, {"id":1}] it
						// becomes a one-element list.
						List<User> userList = null;
						for (int i = 0; results != null && i < results.size(); i++) {
							if(userList == null)
								userList = new ArrayList<User>();
							JSONObject result = results.getJSONObject(i);
							if(result != null && !result.isEmpty())
							{
								User user = User.json2User(result);
								userList.add(user);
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
