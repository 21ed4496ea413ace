/*
 * Parses the reply listing users who praised a status. Code 0 with non-empty data becomes a
 * UserRelation holding the reply's count and a User list, sent to the inherited handler under
 * this.what. Empty data sends a bare message with that what. Error codes, JSON parse failures and
 * a null body are routed to processErrorMsg.
 */
package com.garretix.protocol.status;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

//状态点赞用户协议
public class StatusPraisesProtocol extends BaseProtocol {
	public static final String url = "status/praises";

    public StatusPraisesProtocol() {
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
						int count = data.getIntValue("count");
						JSONArray results = data.getJSONArray("results");
						
						// users stays null unless results has at least one element, so a missing
						// or empty array yields a UserRelation whose results is null, not an empty
						// list.
						List<User> users = null;
						
						for (int i = 0; results != null && i < results.size(); i++) {
							
							if(users==null){
								users = new ArrayList<User>();
							}
							
							JSONObject result = results.getJSONObject(i);
							
							// Null or empty entries are skipped, so users can hold fewer items
							// than results.size(); three entries with one empty give two users.
							if (result != null && !result.isEmpty()) {
								User user = User.json2User(result);
								users.add(user);
							}
						}
						
						UserRelation userRelation = new UserRelation();
						// count is read from the reply rather than counted here, so it need not
						// equal the size of the list.
						userRelation.setCount(count);
						userRelation.setResults(users);
						
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = userRelation;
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
