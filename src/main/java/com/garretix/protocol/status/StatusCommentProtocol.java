/*
 * Parses the reply to the "status/comment" request into a single StatusComment taken from
 * data.comment and sends it in msg.obj. The timestamp goes to DateTool.setTimeDifference, and code
 * 0 takes the payload branch. Other codes go to processErrorMsg, null replies to 80001 and
 * malformed JSON to 80002.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusComment;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

public class StatusCommentProtocol extends BaseProtocol{
	
	public static final String url = "status/comment";
	
	public StatusCommentProtocol(){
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
						JSONObject statusCommentJS = data.getJSONObject("comment");
						// Starts null so that a data block without a usable comment still sends a
						// full message, only with obj null. For data {"other":1} the handler gets
						// what with obj null.
						StatusComment statusComment = null;
						if(statusCommentJS!=null&&!statusCommentJS.isEmpty()){
							statusComment = StatusComment.json2StatusComment(statusCommentJS);
						}
						Message msg = handler.obtainMessage(what);
						msg.obj = statusComment;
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
