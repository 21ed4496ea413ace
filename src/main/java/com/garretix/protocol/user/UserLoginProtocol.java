/*
 * Completes a login by reading the user/login reply. On success it builds a User from
 * data.userinfo and stores data.access_token through SysConfigTool, then posts the user in msg.obj
 * via the inherited handler. Server error codes, parse failures (80002) and a null reply (80001)
 * go to processErrorMsg instead, and no token is stored on those paths.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.entity.User;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;
import com.garretix.tools.SysConfigTool;

/**
 * 登录
 */
public class UserLoginProtocol extends BaseProtocol {
    public final static String url = "user/login";

    public UserLoginProtocol() {
        super();
        setProtocolUrl(url);
    }

    @Override
    public void onResposeData(Object ob) {
        if (ob != null) {
            try {
                JSONObject resultJs = JSONObject.parseObject(ob.toString());
                int code = resultJs.getIntValue("code");
                String errmsg = resultJs.getString("errmsg");
                long timestamp = resultJs.getLongValue("timestamp");

                DateTool.setTimeDifference(timestamp);

                switch (code) {
                    case 0:
                        JSONObject data = resultJs.getJSONObject("data");

                        // With no data, neither a token nor a user is produced, and the receiver
                        // gets a message whose obj is null.
                        if (data == null || data.isEmpty()) {
                            handler.sendEmptyMessage(what);
                            break;
                        }

                        JSONObject userJs = data.getJSONObject("userinfo");

                        // Stays null when userinfo is missing or empty, yet the token below is
                        // still saved.
                        User user = null;
                        if (userJs != null && !userJs.isEmpty()) {
                            user = User.json2User(userJs);
                        }
                        String access_token = data.getString("access_token");
                        // Saved before the message is posted, so code handling the message runs
                        // after the token has been handed to SysConfigTool.
                        SysConfigTool.saveaAccessToken(access_token);

                        Message msg = handler.obtainMessage(what);
                        msg.obj = user;
                        handler.sendMessage(msg);
                        break;
                    default:
                        processErrorMsg(code, errmsg);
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
