/*
 * Handles the reply to a verify code request on user/verify_code. After the timestamp syncs
 * DateTool, code 0 posts the data's expired value to the inherited handler. Other codes, parse
 * failures and null replies go to processErrorMsg.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserVerifyCodeGetProtocol extends BaseProtocol {
	
	public static final String url = "user/verify_code"; 
	
	public UserVerifyCodeGetProtocol(){
		setProtocolUrl(url);
	}
	
	@Override
	public void onResposeData(Object action) {
    	if(action!=null){
    		try {
				JSONObject jo = JSONObject.parseObject(action.toString());
				int code = jo.getIntValue("code");
				String errmsg = jo.getString("errmsg");
				long time = jo.getLongValue("timestamp");
				DateTool.setTimeDifference(time);
				switch(code){
				case 0:
					{
						JSONObject data = jo.getJSONObject("data");
						if(data==null||data.isEmpty()){
							handler.sendEmptyMessage(what);
							return;
						}
						// A missing expired field reads as 0, and the long is boxed into msg.obj,
						// so receivers must cast it to Long.
						long expired = data.getLongValue("expired");
						Message msg = handler.obtainMessage(what);
						msg.obj = expired;
						handler.sendMessage(msg);
				}
					break;
				default:
					processErrorMsg(code,errmsg);
					break;
				}
			} catch (JSONException e) {
				processErrorMsg(80002,null);
				e.printStackTrace();
			}
    		
    		
    	}else{
    		processErrorMsg(80001,null);
    	}
	}
}
