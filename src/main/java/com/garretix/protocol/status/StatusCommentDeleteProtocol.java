/*
 * Handles a comment-deletion reply from "status/comment". Only code, errmsg and timestamp are read
 * from the body. Success is signalled by an empty message under what, and any other code goes to
 * processErrorMsg; null replies use 80001 and bad JSON 80002.
 */
package com.garretix.protocol.status;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusCommentDeleteProtocol extends BaseProtocol{
	public static final String url = "status/comment";

	public StatusCommentDeleteProtocol(){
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
				
				// Any data block in a successful reply is ignored.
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
