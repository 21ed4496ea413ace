/*
 * Checks for new notifications by reading the user/new_notifys reply and passing data.notifys as
 * arg1 of a handler message. Unlike most of these protocols, a nonzero code also sends a bare
 * message before processErrorMsg runs, so the receiver hears back on server errors too.
 */
package com.garretix.protocol.user;

import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.garretix.protocol.BaseProtocol;
import com.garretix.tools.DateTool;

/**
 * 是否有新的数据
 */
public class UserNewNotifysProtocol extends BaseProtocol {
    public final static String url = "user/new_notifys";

    public UserNewNotifysProtocol() {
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

                        // Absent or empty data posts a bare message, so arg1 is 0, the same as
                        // notifys 0.
                        if (data == null || data.isEmpty()) {
                            handler.sendEmptyMessage(what);
                            break;
                        }

                        int notifys = data.getIntValue("notifys");

                        Message msg = handler.obtainMessage(what);
                        msg.arg1 = notifys;
                        handler.sendMessage(msg);
                        break;
                    default:
                        // Sent first, so the waiting receiver gets a message with arg1 0 before
                        // the error is handled. A parse failure or a null reply does not send it.
                        handler.sendEmptyMessage(what);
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
