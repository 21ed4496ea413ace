/*
 * Parses the reply of the area/range request, handing a StatusList built from data to the
 * inherited handler as obj of a Message for the inherited what code.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusList;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class AreaRangeProtocol extends BaseProtocol {
 
	public final static String url = "area/range";

	public AreaRangeProtocol() {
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
				DateTool.setTimeDifference(timeStamp);
				switch (code) {
				case 0:
					JSONObject jsonData = js.getJSONObject("data");
					// A null or empty data object skips json2StatusList and sends an empty
					// message, so the receiver sees no obj.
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
                    // Any non-zero code passes the server's code and errmsg straight to
                    // processErrorMsg.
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
