/*
 * Handles the reply to "status/delete", reading only code, errmsg and timestamp. A code of 0
 * becomes an empty message under what. Any other code, a null reply (80001) or bad JSON (80002) is
 * passed to processErrorMsg.
 */
package com.garretix.protocol.status;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusDeleteProtocol extends BaseProtocol{
	public static final String url = "status/delete";

	public StatusDeleteProtocol(){
		super();
		setProtocolUrl(url);
	}
	@Override
	public void onResposeData(Object object) {
		if(object!=null){
			try {
				JSONObject jsonObject = JSONObject.parseObject(object.toString());
				 int code = jsonObject.getIntValue("code");
				 String errmsg = jsonObject.getString("errmsg");
				 long timestamp = jsonObject.getLongValue("timestamp");
				 DateTool.setTimeDifference(timestamp);
				 switch (code) {
				 // Any data the server returns is ignored on success.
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
		}else{
			processErrorMsg(80001, null);
		}
	}
	
	
}
