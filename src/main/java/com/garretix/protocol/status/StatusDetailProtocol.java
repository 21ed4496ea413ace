/*
 * Loads one status from "status/detail", turning data.status into a Status with Status.json2Status
 * and sending it in msg.obj. The timestamp goes to DateTool.setTimeDifference first. Non-zero
 * codes, null responses and JSON failures go to processErrorMsg with errmsg, 80001 or 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Status;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusDetailProtocol  extends BaseProtocol{
	public static final String url = "status/detail";

	public StatusDetailProtocol(){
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
						 // If data exists but status is missing or {}, the message is still sent
						 // with obj null. That matches what the empty message for an empty data
						 // block delivers.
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
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}else{
			processErrorMsg(80001, null);
		}
	}

}
