/*
 * Turns the JSON reply of the area/aoi request into an AOI and hands it to the inherited handler
 * as a Message tagged with the inherited what code; error codes, unparsable text and a null
 * response are routed to processErrorMsg instead.
 */
package com.garretix.protocol.area;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.AOI;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class AreaAoiProtocol extends BaseProtocol {
 
	public final static String url = "area/aoi";

	public AreaAoiProtocol() {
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
				// Runs before the code is checked, so error replies also pass their timestamp on;
				// a reply without a timestamp passes 0.
				DateTool.setTimeDifference(timeStamp);
				switch (code) {
				case 0:
					JSONObject jsonData = js.getJSONObject("data");
					if (jsonData != null && !jsonData.isEmpty()) {

						//parser aoi
						AOI aoi = null;
						JSONObject jsonAOI = jsonData.getJSONObject("aoi");
						if(jsonAOI != null && !jsonAOI.isEmpty()){
							aoi = AOI.json2AOI(jsonAOI);
						}
						
						// obj stays null when data.aoi is absent or empty, so receivers must
						// accept a null AOI in this message.
						Message msg = handler.obtainMessage(what);
						msg.obj = aoi;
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
