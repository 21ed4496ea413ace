/*
 * Handles the reply to submitting a verify code on user/verify_code, which shares its path with
 * the fetch protocol but reads no data. The reply timestamp syncs DateTool, and code 0 posts an
 * empty message to the inherited handler. Every other code, unparsable JSON or a null reply is
 * handed to processErrorMsg.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserVerifyCodePostProtocol extends BaseProtocol {
	
	public static final String url = "user/verify_code"; 
	
	public UserVerifyCodePostProtocol(){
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
						handler.sendEmptyMessage(what);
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
