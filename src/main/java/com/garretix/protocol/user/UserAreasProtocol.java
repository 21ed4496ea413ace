/*
 * Parses the reply to the "user/areas" request into a list of Area objects for the handler. After
 * the timestamp goes to DateTool.setTimeDifference, code 0 sends the list as msg.obj with the
 * server's count in arg1. Any other code goes to processErrorMsg with the server's errmsg. A JSON
 * error or a null response goes there with the local codes 80002 and 80001.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.Area;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

public class UserAreasProtocol extends BaseProtocol {

	public static final String url = "user/areas";
	
	public UserAreasProtocol() {
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object responseObj) {

		if(responseObj != null)
		{
			try {
				// 解析协议数据
				JSONObject  jobj = JSONObject.parseObject(responseObj.toString());
				int code = jobj.getIntValue("code");
				String errMsg = jobj.getString("errmsg");
				long timestamp = jobj.getLongValue("timestamp");

				DateTool.setTimeDifference(timestamp);

				switch(code) {
				case 0:
					JSONObject  jdata = jobj.getJSONObject("data");
					if(jdata != null && !jdata.isEmpty())
					{
						JSONArray results = jdata.getJSONArray("results");
						// The list stays null when data has no results array, so the receiver must
						// accept a null obj even on success.
						List<Area> areaList = null;
						if(results != null) {
							areaList = new ArrayList<Area>();
							for (int i = 0; i < results.size(); i++) {
								JSONObject result = results.getJSONObject(i);
								Area area = Area.json2Area(result);
								// Elements for which Area.json2Area returns null are dropped. With
								// three results and one null, the list holds two areas, while arg1
								// still carries the count field exactly as sent.
								if(area != null) 
									areaList.add(area);
							}
						}
						int count = jdata.getIntValue("count");
						
						Message msg = handler.obtainMessage(what);
						msg.obj = areaList;
						msg.arg1 = count;
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(what);
					}
					break;
				default:
					processErrorMsg(code, errMsg);
					break;
				}

			} catch (JSONException e) {
				processErrorMsg(80002, null);
				e.printStackTrace();
			}
		}
		else
		{
			processErrorMsg(80001, null);
		}
	}
}
