/*
 * Handles the reply to a status praise request on the status/praise path. The JSON body is parsed
 * and its timestamp handed to DateTool. On code 0 with non-empty data, a StatusPraise is built and
 * posted to the inherited handler under this.what. Any other code, a parse failure or a null body
 * goes to processErrorMsg.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.StatusPraise;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

//状态点赞协议
public class StatusPraisePostProtocol extends BaseProtocol {
	public static final String url = "status/praise";

    public StatusPraisePostProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object jsonData) {
		if (jsonData != null) {
			try {
				JSONObject json = JSONObject.parseObject(jsonData.toString());
				
				final int  code  	= json.getIntValue("code");
				final String errmsg = json.getString("errmsg");
				final long timestamp = json.getLongValue("timestamp");
				
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject data = json.getJSONObject("data");
					
					if (data != null && !data.isEmpty()) {
						
						StatusPraise statusPraise = StatusPraise.json2StatusPraise(data);
						// The status id comes from this protocol's getId rather than from the
						// reply, so the receiver can match the praise to its status.
						statusPraise.setStatusId(getId());
						
		                // The message reuses this.what, so the receiver sees the same what whether
		                // obj holds a StatusPraise or, on empty data, nothing.
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = statusPraise;
		                handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(this.what);
					}
					
					break;

				default:
					processErrorMsg(code,errmsg);
					break;
				}
			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}

		} else {
			processErrorMsg(80001, null);
		}

	}

}
