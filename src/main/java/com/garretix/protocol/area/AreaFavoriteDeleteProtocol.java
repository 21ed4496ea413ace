/*
 * Reads the JSON reply of the area/favorite request and sends the integer data.result to the
 * inherited handler in arg1 of a Message tagged with the inherited what code.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class AreaFavoriteDeleteProtocol extends BaseProtocol {
 
	/**
	 * Same path string as AreaFavoritePostProtocol, and the reply handling below matches that
	 * class line for line.
	 */
	public final static String url = "area/favorite";
 
	public AreaFavoriteDeleteProtocol() {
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
					if (jsonData != null && !jsonData.isEmpty()) {

                        // getIntValue gives 0 when result is missing, so a data object without it
                        // still produces a message with arg1 = 0.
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
                processErrorMsg(80002, null);
				e.printStackTrace();
			}
		} else {
            processErrorMsg(80001, null);
		}
	}
}
