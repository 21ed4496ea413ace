/*
 * Requests a page of invited users and converts data into a UserRelation. count is copied from
 * data, and results are built from each non-empty entry with User.json2User. Errors go out as they
 * do in the other protocols: the server code with errmsg, 80002 for unparsable JSON, and 80001
 * when there is no body.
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
 * 我邀请的用户: obj 为 UserRelation(count 为总数, results 为本页); 没有 data 时 obj 为 null。
 */
public class UserInvitesProtocol extends BaseProtocol {
	public static final String url = "user/invites";

	public UserInvitesProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object object) {
		if (object != null) {
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				int code = jsonObject.getIntValue("code");
				String errmsg = jsonObject.getString("errmsg");
				long timestamp = jsonObject.getLongValue("timestamp");
				DateTool.setTimeDifference(timestamp);
				switch (code) {
				case 0:
					JSONObject data = jsonObject.getJSONObject("data");
					// Empty or missing data still counts as success, but it arrives as what with a
					// null obj, so receivers must check obj before casting.
					if (data == null || data.isEmpty()) {
						handler.sendEmptyMessage(what);
						break;
					}
					List<User> users = new ArrayList<User>();
					JSONArray results = data.getJSONArray("results");
					if (results != null) {
						for (int i = 0; i < results.size(); i++) {
							JSONObject userJs = results.getJSONObject(i);
							// Null or empty entries are skipped, so results can be shorter than
							// the array the server sent.
							if (userJs != null && !userJs.isEmpty()) {
								users.add(User.json2User(userJs));
							}
						}
					}
					UserRelation relation = new UserRelation();
					// getIntValue gives 0 when count is absent.
					relation.setCount(data.getIntValue("count"));
					relation.setResults(users);
					Message msg = handler.obtainMessage(what);
					msg.obj = relation;
					handler.sendMessage(msg);
					break;
				default:
					processErrorMsg(code, errmsg);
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
