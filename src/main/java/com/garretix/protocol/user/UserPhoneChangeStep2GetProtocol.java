/*
 * Handles the user/phone_change reply and reads no data from it. A zero code sends a bare message
 * through the inherited handler, and any other code forwards errmsg to processErrorMsg. A parse
 * failure reports 80002 and a null reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 更改手机
 */
public class UserPhoneChangeStep2GetProtocol extends BaseProtocol {
	public final static String url = "user/phone_change";

	public UserPhoneChangeStep2GetProtocol() {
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

				// Runs ahead of the switch, so error replies also set the time difference.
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
