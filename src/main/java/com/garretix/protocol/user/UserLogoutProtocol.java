/*
 * Handles the user/logout reply, which carries no payload that the code reads. A zero code sends a
 * bare message with the inherited what value through the inherited handler, and any other code
 * forwards the server's errmsg to processErrorMsg. A JSON parse failure reports 80002 and a null
 * reply reports 80001.
 */
package com.garretix.protocol.user;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 注销
 */
public class UserLogoutProtocol extends BaseProtocol {
    public final static String url = "user/logout";

    public UserLogoutProtocol() {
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

                // Runs before the code is checked, so the server time is recorded for failed
                // logouts too.
                DateTool.setTimeDifference(timestamp);

                switch (code) {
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
        } else {
            processErrorMsg(80001, null);
        }
    }

}
