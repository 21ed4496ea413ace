/*
 * Fetches a user profile from the user/profile reply, building a User from data.userinfo and
 * posting it in msg.obj through the inherited handler. Error code 20009 is handled separately: the
 * receiver gets a bare message and the error is also passed to processErrorMsg. Other errors,
 * parse failures (80002) and a null reply (80001) reach only processErrorMsg.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 获取用户信息
 */
public class UserProfileGetProtocol extends BaseProtocol {
	public final static String url = "user/profile";

	public UserProfileGetProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object ob) {
		if (ob != null) {
			try {
				JSONObject resultJs = JSONObject.parseObject(ob.toString());
				int code = resultJs.getIntValue("code");
				String errmsg = resultJs.getString("errmsg");
				long timestamp = resultJs.getLongValue("timestamp");

				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject data = resultJs.getJSONObject("data");

					if (data == null || data.isEmpty()) {
						handler.sendEmptyMessage(what);
						break;
					}

					JSONObject userJs = data.getJSONObject("userinfo");

					// Remains null when userinfo is absent or empty, so a success message can
					// still carry a null user.
					User user = null;
					if (userJs != null && !userJs.isEmpty()) {
						user = User.json2User(userJs);
					}

					Message msg = handler.obtainMessage(what);
					msg.obj = user;
					handler.sendMessage(msg);
					break;
				default:
					if(code == 20009){
						handler.sendEmptyMessage(what);
					}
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
