/*
 * Handles the status timeline reply. The body is parsed with fastjson and its timestamp passed to
 * DateTool. A code 0 reply with non-empty data is converted by StatusList.json2StatusList and sent
 * to the inherited handler as msg.obj under this.what.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

//状态时间线协议
public class StatusTimeLineProtocol extends BaseProtocol {
	public static final String url = "status/timeline";

    public StatusTimeLineProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object jsonData) {
		if (jsonData != null) {
			try {
				JSONObject json = JSONObject.parseObject(jsonData.toString());
				
				// fastjson's getIntValue returns 0 when code is absent, so a reply without a code
				// takes the success branch.
				final int  code  	= json.getIntValue("code");
				final String errmsg = json.getString("errmsg");
				final long timestamp = json.getLongValue("timestamp");
				
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject data = json.getJSONObject("data");
					
					if (data != null && !data.isEmpty()) {
						StatusList statusTimeLine = StatusList.json2StatusList(data);
						
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = statusTimeLine;
		                handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(this.what);
					}
					
					break;

				default:
					processErrorMsg(code,errmsg);
					break;
				}
			} catch (JSONException e) {
				// Malformed JSON makes parseObject throw JSONException; it is reported with the
				// fixed code 80002 and no message, while a null body uses 80001.
				processErrorMsg(80002, null);
				e.printStackTrace();
			}

		} else {
			processErrorMsg(80001, null);
		}

	}

}
