/*
 * Handles the server reply to a registration request sent to the user/register path set in the
 * constructor. The reply JSON is parsed, and its timestamp is passed to DateTool to sync the clock
 * before the code is read. A zero code saves the access token and posts the parsed User to the
 * inherited handler; other codes, unparsable text and a null reply all go to processErrorMsg.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;
import com.garretix.tools.SysConfigTool;

public class UserRegisterProtocol extends BaseProtocol {
	
	public static final String url = "user/register"; 
	
	public UserRegisterProtocol(){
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
						JSONObject userinfo = data.getJSONObject("userinfo");
						User user = null;
						if(userinfo!=null&&!userinfo.isEmpty()){
							user = User.json2User(userinfo);
						}
						// The token is saved even when userinfo was absent, in which case the
						// posted message carries a null user.
						String access_token = data.getString("access_token");
						SysConfigTool.saveaAccessToken(access_token);
						Message msg = handler.obtainMessage(what);
						msg.obj = user;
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
