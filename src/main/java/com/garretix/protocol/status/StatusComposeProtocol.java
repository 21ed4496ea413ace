/*
 * Handles the reply to posting a status via "status/compose", building a Status from data.status
 * and sending it in msg.obj under what. Non-zero codes go to processErrorMsg. A null response or a
 * JSONException is reported only as an empty message with the same what, so on those paths the
 * receiver sees what with obj null, just as for a success without data.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Status;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusComposeProtocol extends BaseProtocol{
	public static final String url = "status/compose";

	public StatusComposeProtocol(){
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
				 case 0:
					 JSONObject data = jsonObject.getJSONObject("data");
					 if(data!=null&&!data.isEmpty()){
						 JSONObject statusJS = data.getJSONObject("status");
						 // A success whose data lacks a usable status still sends a message, with
						 // obj null.
						 Status status = null;
						 if(statusJS!=null&&!statusJS.isEmpty()){
							 status = Status.json2Status(statusJS);
						 }
						 Message msg = handler.obtainMessage(what);
						 msg.obj = status;
						 handler.sendMessage(msg);
					 }else{
						 handler.sendEmptyMessage(what);
					 }
					 break;
				 
				 default:
					 processErrorMsg(code, errmsg);
					 break;
				 }
			} catch (JSONException e) {
				// No error number reaches processErrorMsg on this path, unlike for non-zero codes.
				handler.sendEmptyMessage(what);
				e.printStackTrace();
			}
		}else{
			handler.sendEmptyMessage(what);
		}
	}

}
