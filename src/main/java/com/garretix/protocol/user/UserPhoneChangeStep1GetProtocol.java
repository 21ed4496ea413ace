/*
 * Handles the user/phone_changeverify reply. Code 0 sends a bare message with the inherited what
 * value through the inherited handler, and other codes pass errmsg to processErrorMsg. A JSON
 * parse failure reports 80002 and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 更改手机
 */
public class UserPhoneChangeStep1GetProtocol extends BaseProtocol {
	public final static String url = "user/phone_changeverify";

	public UserPhoneChangeStep1GetProtocol() {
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

				// Recorded before the code is inspected, so a failed step still updates the time
				// difference.
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:

					handler.sendEmptyMessage(what);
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
