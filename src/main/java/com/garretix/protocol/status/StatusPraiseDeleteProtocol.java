/*
 * Handles the reply to removing a praise through "status/praise". The data block is parsed into a
 * StatusPraise, tagged with the id held by this protocol and sent in msg.obj. Non-zero codes go to
 * processErrorMsg with errmsg, null replies use 80001 and invalid JSON uses 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusPraise;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusPraiseDeleteProtocol extends BaseProtocol{
	
	public static final String url = "status/praise";
	
	public StatusPraiseDeleteProtocol(){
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
						StatusPraise statusPraise = StatusPraise.json2StatusPraise(data);
						// Runs after parsing, so getId() replaces any status id json2StatusPraise
						// set. The receiver gets the id of this protocol object, not one taken
						// from the reply.
						statusPraise.setStatusId(getId());
						Message msg = handler.obtainMessage(what);
						msg.obj= statusPraise;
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
