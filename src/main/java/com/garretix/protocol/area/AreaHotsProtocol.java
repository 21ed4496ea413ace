/*
 * Converts the JSON reply of the area/hots request into a StatusList via
 * StatusList.json2StatusList and posts it as obj of a Message for the inherited what code; a zero
 * code with empty or absent data posts an empty message instead.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class AreaHotsProtocol extends BaseProtocol {
 
	public final static String url = "area/hots";

	public AreaHotsProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object response) {
		if (response != null) {
			try {
				JSONObject js = JSONObject.parseObject(response.toString());
				int code = js.getIntValue("code");
				String errmsg = js.getString("errmsg");
				long timeStamp = js.getLongValue("timestamp");
				// Called before the code switch, so error replies also reach DateTool.
				DateTool.setTimeDifference(timeStamp);
				switch (code) {
				case 0:
					JSONObject jsonData = js.getJSONObject("data");
					if (jsonData != null && !jsonData.isEmpty()) {

						StatusList statusList = StatusList.json2StatusList(jsonData);
						
						Message msg = handler.obtainMessage(what);
						msg.obj = statusList;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(what);
					}

					break;

				default:
                    processErrorMsg(code, errmsg);
					break;
				}
			} catch (RuntimeException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
