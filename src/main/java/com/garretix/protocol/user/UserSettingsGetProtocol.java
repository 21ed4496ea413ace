/*
 * Handles the reply to a settings fetch on user/settings and turns the settings object into a
 * UserSettings posted to the inherited handler. As in the other user protocols, the timestamp
 * syncs DateTool before the code is checked, and code 0 is success. Other codes go to
 * processErrorMsg with the server's errmsg, while parse failures and null replies use fixed local
 * codes.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class UserSettingsGetProtocol extends BaseProtocol{
	public static final String url = "user/settings"; 
	
	public UserSettingsGetProtocol(){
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
							// An empty or missing data object still counts as success, but it
							// posts an empty message with no obj.
							if(data==null||data.isEmpty()){
								handler.sendEmptyMessage(what);
								return;
							}
							UserSettings setting = null;
							JSONObject c = data.getJSONObject("settings");
							// fastjson's getIntValue yields 0 for any absent flag, so a partial
							// settings object gives zeros rather than an error; with no settings
							// object at all the message carries null.
							if(c!=null&&!c.isEmpty()){
								int notify = c.getIntValue("settings");
								int sound = c.getIntValue("sound");
								int conceal = c.getIntValue("conceal");
								int savephoto = c.getIntValue("savephoto");
								int stranger = c.getIntValue("stranger");
								int praise = c.getIntValue("praise");
								int comment = c.getIntValue("comment");
								int follow = c.getIntValue("follow");
								int atme = c.getIntValue("atme");
								int chat = c.getIntValue("chat");
								setting = new UserSettings();
								setting.setConceal(conceal);
								setting.setNotify(notify);
								setting.setSavephoto(savephoto);
								setting.setSound(sound);
								setting.setStranger(stranger);
								setting.setPraise(praise);
								setting.setComment(comment);
								setting.setAtme(atme);
								setting.setFollow(follow);
								setting.setChat(chat);
							}
							Message msg = handler.obtainMessage(what);
							msg.obj = setting;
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
