/*
 * Fetches upgrade information from sys/upgrade. It copies ver, type, osver, url, notify and
 * changelog from the reply data into a SysUpgrade posted on the inherited handler under this.what.
 * Errors reach processErrorMsg with the code only, as in SysInterfaceProtocol.
 */
package com.garretix.protocol.sys;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.SysUpgrade;
import com.garretix.protocol.SysBaseProtocol;
import com.garretix.tools.DateTool;

//拉取升级信息
public class SysUpgradeProtocol extends SysBaseProtocol {

	public static final String url = "sys/upgrade";

    public SysUpgradeProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object jsonData) {
		if (jsonData != null) {
			try {
				JSONObject json = JSONObject.parseObject(jsonData.toString());
				
				final int  code  	= json.getIntValue("code");
				// errmsg is read and discarded; the error path below passes only the code.
				json.getString("errmsg");
				final long timestamp = json.getLongValue("timestamp");
				
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject data = json.getJSONObject("data");
					
					if (data != null && !data.isEmpty()) {
						// getIntValue yields 0 for an absent field, so a reply lacking ver or
						// osver produces a SysUpgrade with 0 there.
						int ver = data.getIntValue("ver");
						int type = data.getIntValue("type");
						int osver = data.getIntValue("osver");
						// This local url shadows the static url field within this block.
						String url = data.getString("url");
						String notify = data.getString("notify");
						String changelog = data.getString("changelog");
						
						SysUpgrade sysUp=new SysUpgrade();
						sysUp.setChangeLog(changelog);
						sysUp.setNotify(notify);
						sysUp.setOsver(osver);
						sysUp.setUrl(url);
						sysUp.setType(type);
						sysUp.setVer(ver);
						
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = sysUp;
		                handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(this.what);
					}
					
					break;

				default:
					processErrorMsg(code);
					break;
				}
			} catch (JSONException e) {
				processErrorMsg(80002);
				e.printStackTrace();
			}

		} else {
			processErrorMsg(80001);
		}

	}

}
