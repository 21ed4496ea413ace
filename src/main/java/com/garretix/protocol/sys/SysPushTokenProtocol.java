/*
 * Handles the reply to registering the push token on sys/push_token. It reads no data and only
 * signals the outcome, updating DateTool from the reply timestamp first.
 */
package com.garretix.protocol.sys;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

//APP注册用于接收push的token协议
public class SysPushTokenProtocol extends BaseProtocol {
	public static final String url = "sys/push_token";

    public SysPushTokenProtocol() {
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
		                // Success is reported as an empty message with this.what, so the receiver
		                // gets no token back and must rely on the what value alone.
		                handler.sendEmptyMessage(this.what);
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
