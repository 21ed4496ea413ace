/*
 * Parses the reply of the area/favorite request, posting data.result as arg1 of a Message for the
 * inherited what code, or an empty message when data is missing or empty.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class AreaFavoritePostProtocol extends BaseProtocol {
 
	public final static String url = "area/favorite";
 
	public AreaFavoritePostProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object response) {
		if (response != null) {
			try {
				JSONObject js = JSONObject.parseObject(response.toString());
				// fastjson's getIntValue yields 0 for an absent key, so a reply lacking code is
				// handled as success.
				int code = js.getIntValue("code");
				String errmsg = js.getString("errmsg");
				long timeStamp = js.getLongValue("timestamp");
				DateTool.setTimeDifference(timeStamp);
				switch (code) {
				case 0:
					JSONObject jsonData = js.getJSONObject("data");
					if (jsonData != null && !jsonData.isEmpty()) {

                        int result = jsonData.getIntValue("result");
						Message msg = handler.obtainMessage(what);
						msg.arg1 = result;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(what);
					}

					break;

				default:
                    processErrorMsg(code, errmsg);
					break;
				}
			} catch (JSONException e) {
				// A JSONException from parseObject is reported with the fixed code 80002, while a
				// null response gets 80001.
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
			processErrorMsg(80001, null);
		}
	}
}
