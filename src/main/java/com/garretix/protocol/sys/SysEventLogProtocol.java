/*
 * Handles the reply to a user event log upload on sys/event_log. It updates DateTool from the
 * reply timestamp and reports non-zero codes with their errmsg via processErrorMsg.
 */
package com.garretix.protocol.sys;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

//手机用户行为记录
public class SysEventLogProtocol extends BaseProtocol {
	public static final String url = "sys/event_log";

    public SysEventLogProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object jsonData) {
		if (jsonData != null) {
			try {
				JSONObject json = JSONObject.parseObject(jsonData.toString());
				
				final int  code  	= json.getIntValue("code");
				final String errmsg = json.getString("errmsg");
				final long timestamp = json.getLongValue("timestamp");
				
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					// A successful upload is silent: no handler message is sent, and only failures
					// reach processErrorMsg.
					break;

				default:
					processErrorMsg(code,errmsg);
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
