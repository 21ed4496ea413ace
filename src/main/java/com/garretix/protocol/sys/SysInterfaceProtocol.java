/*
 * Fetches the system configuration from sys/config and flattens the reply into one SysConfig. That
 * covers the store url and beta flag, the api, image and upload hosts ending in a slash, and the
 * push host split from its port. It also takes the privacy, terms and contact urls, a SysShare per
 * shares entry and an optional SysUpgrade. The finished object goes to the inherited handler as
 * msg.obj under this.what. The error path calls processErrorMsg with the code alone, so errmsg is
 * read but dropped.
 */
package com.garretix.protocol.sys;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.SysConfig;
import com.garretix.entity.SysShare;
import com.garretix.entity.SysUpgrade;
import com.garretix.protocol.SysBaseProtocol;
import com.garretix.tools.DateTool;

import java.util.ArrayList;
import java.util.List;

//拉取系统配置
public class SysInterfaceProtocol extends SysBaseProtocol {

	private static final String url = "sys/config";
	
	public SysInterfaceProtocol() {
		super();
		setProtocolUrl(url);
	}

	@Override
	public void onResposeData(Object jsonData) {
		if (jsonData != null) {
			try {
				JSONObject json = JSONObject.parseObject(jsonData.toString());
				
				final int  code = json.getIntValue("code");
				json.getString("errmsg");
				final long timestamp = json.getLongValue("timestamp");
				
				DateTool.setTimeDifference(timestamp);

				switch (code) {
				case 0:
					JSONObject data = json.getJSONObject("data");
					
					if (data != null && !data.isEmpty()) {
						SysConfig sysInterface=new SysConfig();
						
						sysInterface.setStoreUrl(data.getString("storeurl"));
						sysInterface.setBeta(data.getIntValue("beta"));
						
						JSONObject hosts = data.getJSONObject("hosts");
						String api = hosts.getString("api");
						// A slash is appended only when missing, so "v1" and "v1/" both become
						// "v1/"; a null or empty value is left unchanged.
						if(!TextUtils.isEmpty(api)&&!api.endsWith("/")){
							api+="/";
						}
						
						String push = hosts.getString("push");
						if(!TextUtils.isEmpty(push)){
							// Expects host and port joined by one colon: "h:9000" sets push "h"
							// and port "9000". A value with no colon, or with more than one,
							// leaves both unset on the config.
							String[] s = push.split(":");
							if(s.length==2){
								push=s[0];
								String pushPort=s[1];
								sysInterface.setPush(push);
								sysInterface.setPushPort(pushPort);
							}
						}
						
						String image = hosts.getString("image");
						if(!TextUtils.isEmpty(image)&&!image.endsWith("/")){
							image+="/";
						}
						String upload = hosts.getString("upload");
						if(!TextUtils.isEmpty(upload)&&!upload.endsWith("/")){
							upload+="/";
						}
						sysInterface.setApi(api);
						sysInterface.setImage(image);
						sysInterface.setUpload(upload);
						
						JSONObject urls = data.getJSONObject("urls");
						sysInterface.setPrivacy(urls.getString("privacy"));
						sysInterface.setTerms(urls.getString("terms"));
						sysInterface.setContact(urls.getString("contact"));
						
						JSONArray shares = data.getJSONArray("shares");
						List<SysShare> shareList = null;
						// shareList stays null when shares is missing or empty, so setShares
						// receives null rather than an empty list.
						for (int i = 0; shares != null && i < shares.size(); i++) {
							if(shareList==null){
								shareList=new ArrayList<SysShare>();
							}
							
							JSONObject share = shares.getJSONObject(i);
							SysShare ss = new SysShare();
							ss.setType(share.getString("type"));
							ss.setAppkey(share.getString("appkey"));
							ss.setSecret(share.getString("secret"));
							ss.setRedirect(share.getString("redirect"));
							
							shareList.add(ss);
						}
						
						sysInterface.setShares(shareList);
						
						JSONObject upgrade = data.getJSONObject("upgrade");
						
						// A missing or empty upgrade object leaves the SysUpgrade unset on the
						// config.
						if(upgrade!=null&&!upgrade.isEmpty()){
							SysUpgrade su = new SysUpgrade();
							su.setVer(upgrade.getIntValue("ver"));
							su.setOsver(upgrade.getIntValue("osver"));
							su.setUrl(upgrade.getString("url"));
							su.setNotify(upgrade.getString("notify"));
							su.setChangeLog(upgrade.getString("changelog"));
							
							sysInterface.setUpgrade(su);
						}
						
		                Message msg = handler.obtainMessage(this.what);
		                msg.obj = sysInterface;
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

	@Override
	public void setProtocolUrl(String url) {
		protocolUrl = url;
	}
}
