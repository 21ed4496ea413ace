/*
 * Handles the reply to the group/aoi request: it parses the JSON text, records the server
 * timestamp through DateTool, and on code 0 posts an AOI (or null) to the inherited handler under
 * the inherited what code, while other codes go to processErrorMsg.
 */
package com.garretix.protocol.group;

import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.AOI;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class GroupAOIProtocol extends BaseProtocol{
	
	public static final String url = "group/aoi";
	
	public GroupAOIProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object dataObj) {
		if(dataObj != null){
			try {
				JSONObject jsonObject = JSONObject.parseObject(dataObj.toString());
				int code = jsonObject.getIntValue("code");
				String errmsg = jsonObject.getString("errmsg");
				long timestamp = jsonObject.getLongValue("timestamp");
				// Runs before the code check, so error replies also update the time difference.
				DateTool.setTimeDifference(timestamp);
				switch (code) {
				case 0:
					AOI aoi = null;
					JSONObject data = jsonObject.getJSONObject("data");
					if(data != null && !data.isEmpty()){
						JSONObject aoiJs = data.getJSONObject("aoi");
						if(aoiJs != null && !aoiJs.isEmpty()){
							aoi = AOI.json2AOI(aoiJs);
						}
						
						// A non-empty data object without a usable aoi entry still sends a
						// message, with obj set to null.
						Message msg = handler.obtainMessage(what);
						msg.obj = aoi;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(what);
					}
					break;
				default:
					processErrorMsg(code, errmsg);
					break;
			}
	
			}catch (Exception e) {
				processErrorMsg(80002,null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001,null);
		}	
	}
}
