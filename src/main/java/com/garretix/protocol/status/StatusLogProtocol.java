/*
 * Sends status/log and turns the JSON reply into one Handler message. Code 0 sends the bare what,
 * and any other server code goes out with errmsg. Code 80002 is sent when the body is not JSON,
 * and 80001 when no body came back.
 */
package com.garretix.protocol.status;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 记录一次对动态的操作(如 "view" 阅读), 服务器据此累计阅读数; 成功时只发 what。
 */
public class StatusLogProtocol extends BaseProtocol {
	public static final String url = "status/log";

	public StatusLogProtocol() {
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
				// Runs before the code is checked, so error replies also update the clock offset.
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
