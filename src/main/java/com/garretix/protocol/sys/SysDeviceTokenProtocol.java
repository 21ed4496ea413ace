/*
 * Registers the device by handling the sys/device_token reply. On code 0 it reads device_token and
 * three Base64 fields, and turns two of them into stored keys through SysConfigTool using pkeyb.
 * It then saves the token and posts it as msg.obj under this.what.
 */
package com.garretix.protocol.sys;

import android.os.Message;
import android.util.Base64;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;
import com.garretix.tools.SysConfigTool;

//系统注册设备协议
public class SysDeviceTokenProtocol extends BaseProtocol {
	private static final String url = "sys/device_token";

    public SysDeviceTokenProtocol() {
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
						String device_token = data.getString("device_token");
						
						String safeseed = data.getString("safeseed");
						String pkeyb = data.getString("pkeyb");
						String xxkey = data.getString("xxtea");
						
						// pkeyb is decoded once and used for both derivations below; it is not
						// itself saved.
						byte[] pkeybBytes = Base64.decode(pkeyb, Base64.DEFAULT);
						byte[] safeseedBytes=Base64.decode(safeseed, Base64.DEFAULT);
						byte[] xxkeyBytes=Base64.decode(xxkey, Base64.DEFAULT);
						
						// Both the xxtea and safeseed bytes go through getCalcRealKey with the
						// same pkeyb bytes, and only the results, not the raw decoded values, are
						// stored.
						byte[] xxkeyReal = SysConfigTool.getCalcRealKey(xxkeyBytes,pkeybBytes);
						byte[] safeseedReal = SysConfigTool.getCalcRealKey(safeseedBytes,pkeybBytes);
						
						SysConfigTool.saveXxkey(xxkeyReal);
						SysConfigTool.saveSafeseed(safeseedReal);
						// The token and keys are saved before the message is sent, so a receiver
						// reading SysConfigTool on that message sees the new values.
						SysConfigTool.saveDeviceToken(device_token);
						
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = device_token;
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
