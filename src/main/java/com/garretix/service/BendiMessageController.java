/*
 * Runs the client side of the chat socket protocol: outgoing messages go through sendMsg to
 * BendiSocketHelper, and replies and pushes arrive as JSON strings in the callback's onReceived,
 * which dispatches on the action field. A private Handler serializes database saves, delayed
 * check-in sends and ten-second send timeouts on the thread that built the controller. Sent chat
 * messages wait in unSendMap by sn until a send reply or the timeout settles them. isCheckin and
 * checkinTimeInterval govern how often check-in is retried. Incoming events reach the UI through
 * chatListener when one is set, or become notifications when it is null.
 */
package com.garretix.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretix.common.L;
import com.garretix.db.ChatDBHelper;
import com.garretix.entity.IMessageContent;
import com.garretix.entity.IMessageData;
import com.garretix.entity.IPushMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.entity.User;
import com.garretix.net.BendiSocketHelper;
import com.garretix.tools.ChatTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.SysConfigTool;

import java.util.LinkedHashMap;

public class BendiMessageController {

    /**
     * Injected through setDbHelper; while it is null the handler skips both message saving and
     * timeout status writes.
     */
    private ChatDBHelper dbHelper;//手机上保存聊天信息的数据库

    /**
     * Keyed by sn; sendMsg adds only category 6 messages, and an entry leaves on a successful send
     * reply or when its timeout fires. The map is created lazily on the first sendMsg, so it is
     * null before anything is sent.
     */
    private LinkedHashMap<String, IMessageBase> unSendMap;//未发送的消息
    private Context context;
    private IBendiMessageListener chatListener;//注册在bendimessageN的监听者
    private String TAG = "BendiMessageController";
    /**
     * Delay for the next queued CHECK_IN: 0 for the very first check-in, then err_interval_checkin
     * for every later one, because nothing in this class sets it back to 0.
     */
    private long checkinTimeInterval;
    /**
     * Passed to addChat as the peer of a saved single chat, and used by updateStatus to forward
     * status changes only for the open conversation.
     */
    private String chattingUserId;//目标id

    public String getChattingUserId() {
        return chattingUserId;
    }
//    被监听的对象
    public void setChattingUserId(String chattingUserId) {
        this.chattingUserId = chattingUserId;
    }

    /**
     * Package-private, so only code in com.garretix.service can create a controller.
     */
    BendiMessageController(Context context){
        this.context=context;
        checkinTimeInterval=0;
    }
    /**
     * Set by the CHECK_IN handler after a check-in is sent; cleared by a /im/checkin reply, which
     * sets it again only when the returned token matches, and cleared by checkin().
     */
    private boolean isCheckin=false;
    private static final int SAVE_MESSAGE=1;
    private static final int CHECK_IN=2;
//    消息中转站
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                // Same value as SAVE_MESSAGE, posted by saveMsg.
                case 1:
                    IMessageBase base=(IMessageBase)msg.obj;
                    if(base!=null&&dbHelper!=null){
                        IMessageData data=base.getData();
                        // Group chats are stored by addGroupMsg; everything else is stored as a
                        // single chat against the current chattingUserId.
                        if(base.getAction().startsWith("/group")){
                            dbHelper.addGroupMsg(data);
                        }else {
                            dbHelper.addChat(data, getChattingUserId());
                        }
                    }
                    break;
                case 2:
                    // The flag is set only after doSendCheckin returns, so several queued CHECK_IN
                    // messages send once until something clears isCheckin again.
                    if(!isCheckin){
                        doSendCheckin();
                        isCheckin=true;
                    }
                    break;
                case 23:
                    // 发送超时：仍未得到回执的消息标记为失败
                    IMessageBase b=(IMessageBase)msg.obj;
                    if(b!=null&&dbHelper!=null){
                        // If a successful /im/send or /group/send reply already removed the sn,
                        // the entry is gone and the timeout does nothing.
                        if(unSendMap!=null&&unSendMap.containsKey(b.getSn())){
                            dbHelper.updateChatStatus(b.getData(), -1);
                            // Category 5 tells the listener that this pending message failed; the
                            // exception catch keeps a listener error from undoing the map removal
                            // above.
                            b.setCategory(5);
                            unSendMap.remove(b.getSn());
                            L.e(TAG,"timeout");
                            try {
                                chatListener.onMessage(b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        };
    };
    //    核心类
    private BendiMessageCallback callback = new BendiMessageCallback() {
        // Shared by all actions and overwritten on each event that builds a message, so they hold
        // only the most recent one.
        IMessageBase base;
        IMessageData backData;
        public void onReceived(String data) {
            try {
                JSONObject jo = JSONObject.parseObject(data);
                String action = jo.getString("action");
                String sn = jo.getString("sn");
                jo.getString("timestamp");
                jo.getString("errmsg");
                int code = jo.getIntValue("code");
                JSONObject backJo = jo.getJSONObject("data");
                // A reply with no action makes the switch on a null String throw, and the outer
                // catch only prints it.
                switch(action){
                case "/im/checkin"://用户转入
                    // Cleared first so that any reply other than a matching token leaves the
                    // client unchecked-in.
                    isCheckin=false;
                    if (code == 0) {
                        String access_token = backJo.getString("access_token");
                        if (TextUtils.equals(access_token, SysConfigTool.getAccessToken())) {
                            isCheckin = true;
                        }
                    }
                    if(!isCheckin){
                        // After the first check-in, checkinTimeInterval is 6000, so this retry
                        // waits six seconds.
                        sendCheckIn();
                    }
                    break;
                case "/im/message"://单聊:   接收
                    if (code == 0) {
                        backData = new IMessageData();
                        backData.setUid(backJo.getString("from"));
                        backData.setMsgid(backJo.getString("msgid"));
                        backData.setType(backJo.getIntValue("type"));
                        backData.setCreated(backJo.getLongValue("created"));
                        IMessageContent con = new IMessageContent();
                        JSONObject c = backJo.getJSONObject("content");
                        // Type 0 reads textmessage, type 1 reads image and size, and any other
                        // type stores the content's type field as text.
                        if (backData.getType() == 0) {
                            con.setTextmessage(c.getString("textmessage"));
                        } else if (backData.getType() == 1) {
                            con.setImage(c.getString("image"));
                            JSONObject s = c.getJSONObject("size");
                            if (s != null && !s.isEmpty()) {
                                ImageSize size = new ImageSize(s.getIntValue("w"), s.getIntValue("h"));
                                con.setSize(size);
                            } else {
                                // Images without size information get 0 by 0.
                                con.setSize(new ImageSize(0, 0));
                            }
                        } else {
                            con.setTextmessage(c.getString("type"));
                        }
                        backData.setContent(con);
                        // The message built by ChatTool.createNotify goes out through sendMsg
                        // before this message is saved or shown.
                        sendNotify(backData);
                        base = new IMessageBase();
                        base.setData(backData);
                        base.setCategory(6);
                        base.setAction("/im/message");
                        saveMsg(base);
                        // With a listener, delivery plus a sound; without one, only a system
                        // notification.
                        if (chatListener != null) {
                            chatListener.onMessage(base);
                            BendiNotification.sound(null, DeviceTool.getContext());
                        } else {
                            sendNotification(base);
                        }
                   }
                    break;
                case "/group/message"://群聊       接收
                    if (code == 0) {
                        backData = new IMessageData();
                        // uid is set to the group id so that group messages are keyed by group
                        // wherever uid is compared.
                        backData.setUid(backJo.getString("grpid"));
                        backData.setGrpid(backJo.getString("grpid"));
                        backData.setMsgid(backJo.getString("msgid"));
                        backData.setType(backJo.getIntValue("type"));
                        backData.setCreated(backJo.getLongValue("created"));
                        JSONObject userObj = backJo.getJSONObject("tinyuser");
                        User user = new User();
                        user.setUid(userObj.getString("_id"));
                        user.setName(userObj.getString("name"));
                        user.setSex(userObj.getIntValue("sex"));
                        user.setAvatar(userObj.getString("avatar"));
                        backData.setUser(user);
                        IMessageContent con = new IMessageContent();
                        JSONObject c = backJo.getJSONObject("content");
                        if (backData.getType() == 0) {
                            String str = c.getString("text");
                            con.setText(str);
                            // Group text is kept in both text and textmessage.
                            con.setTextmessage(str);
                        } else if (backData.getType() == 1) {
                            con.setImage(c.getString("image"));
                            JSONObject s = c.getJSONObject("size");
                            if (s != null && !s.isEmpty()) {
                                ImageSize size = new ImageSize(s.getIntValue("w"), s.getIntValue("h"));
                                con.setSize(size);
                            } else {
                                con.setSize(new ImageSize(0, 0));
                            }
                        } else {
                            int mType = c.getIntValue("type");
                            con.setType(mType);
                        }
                        backData.setContent(con);
                        base = new IMessageBase();
                        base.setAction("/group/message");
                        base.setData(backData);
                        base.setCategory(6);
                        saveMsg(base);

                        if (chatListener != null) {
                            chatListener.onMessage(base);
                            // Type 2 messages are delivered silently, and with no listener nothing
                            // is shown, since this branch posts no notification.
                            if (backData.getType() != 2) {
                                BendiNotification.sound(backData.getGrpid(), DeviceTool.getContext());
                            }
                        }
                    }
                    break;
                case "/group/notify"://群聊第一次发送
                    if (code == 0) {
                        String notifyGrpid = backJo.getString("grpid");
                        String notifyMsgid = backJo.getString("msgid");
                        int notifyType = backJo.getIntValue("type");

                        // Only notify type 3 is forwarded as category 3; other types are dropped.
                        if (3 == notifyType) {
                            base = new IMessageBase();
                            backData = new IMessageData();
                            backData.setMsgid(notifyMsgid);
                            backData.setGrpid(notifyGrpid);
                            backData.setType(notifyType);
                            base.setData(backData);
                            base.setCategory(3);
                            base.setAction("/group/notify");

                            if (chatListener != null) {
                                chatListener.onMessage(base);
                            }
                        }
                    }
                    break;
                // Quit, unsubscribe and subscribe replies are accepted but produce no action.
                case "/group/quit":

                    break;
                case "/group/unsubscribe":

                    break;
                case "/group/subscribe":

                    break;
                case "/im/send"://单聊   发送
                {
                    // The sn must belong to a message that sendMsg registered; an unknown sn makes
                    // getData fail, the outer catch swallows it, and no status is written.
                    backData = unSendMap.get(sn).getData();
                    int imStatus = -1;
                    // Status 2 means accepted with a server msgid, 1 means check-in was requested
                    // after code 10012, and -1 covers every other code. For example, a code of
                    // 10012 writes status 1.
                    if (code == 0) {
                        String msgid = backJo.getString("msgid");
                        long created = backJo.getLongValue("created");
                        imStatus = 2;
                        // Removing the sn here is what makes the later timeout message a no-op.
                        unSendMap.remove(sn);
                        backData.setMsgid(msgid);
                        backData.setCreated(created);
                    } else if (code == 10012) {
                        sendCheckIn();
                        // The entry stays in unSendMap, so ten seconds after sending the timeout
                        // still marks it -1 unless a success reply arrives first.
                        imStatus = 1;
                    }
                    updateStatus(backData, imStatus, "/im/send");
                }
                    break;
                case "/group/send"://群聊    发送
                {
                    backData = unSendMap.get(sn).getData();
                    int groupStatus = -1;
                    if (code==0) {
                        // The returned grpid is read but not used; the pending entry already holds
                        // the group data.
                        backJo.getString("grpid");
                        String msgid=backJo.getString("msgid");
                        long created=backJo.getLongValue("created");
                        groupStatus=2;
                        backData.setMsgid(msgid);
                        backData.setCreated(created);
                        unSendMap.remove(sn);
                    }else if(code==10012){
                        sendCheckIn();
                        groupStatus=1;
                    }
                    updateStatus(backData, groupStatus,"/group/send");
                }
                    break;
                case "/im/notify"://类型99：被迫下线
                    if(code ==0){
                        int imNotifyType=backJo.getIntValue("type");
                        // Only type 99 is acted on: the socket is torn down before the listener
                        // hears category 7.
                        if(99 ==imNotifyType){
                            base = new IMessageBase();
                            backData=new IMessageData();
                            backData.setType(imNotifyType);
                            base.setData(backData);
                            base.setCategory(7);
                            base.setAction("/im/notify");

                            BendiSocketHelper.destory();
                            if (chatListener != null) {
                                chatListener.onMessage(base);
                            }
                        }
                    }
                    break;
                case "/im/push":
                    if (code ==0){
                        IPushMessageData pushData = new IPushMessageData();
                        pushData.setType(backJo.getIntValue("type"));

                        int pushType=backJo.getIntValue("type");
                        pushData.setBadage(backJo.getIntValue("badage"));
                        pushData.setCreated(backJo.getLongValue("created"));
                        pushData.setBody(backJo.getString("body"));
                        pushData.setTargetid(backJo.getString("targetid"));
                        base = new IMessageBase();
                        base.setAction("/im/push");
                        base.setData(pushData);
                        // Push type 21 maps to category 8, 31 to 9, 32 to 10, 33 to 11, and 99 to
                        // 7 with the socket destroyed; other types keep IMessageBase's default
                        // category.
                        switch (pushType){
                            case 21:
                                base.setCategory(8);
                                break;
                            case 31:
                                base.setCategory(9);
                                break;
                            case 32:
                                base.setCategory(10);
                                break;
                            case 33:
                                base.setCategory(11);
                                break;
                            case 99:
                                /**
                                 *异地登录
                                 * 被其它人退出
                                 * 停止发送消息
                                 */
                                BendiSocketHelper.destory();
                                base.setCategory(7);
                                break;
                        }
                        //只有当程序在后台的时候才需要通知
                        if(chatListener==null){
                            sendNotification(base);
                        }
                        if(chatListener!=null) {
                            chatListener.onMessage(base);
                        }
                    }
                    break;
                case "/group/join"://群聊 自己 第一次发送
                {
                    // On failure grpid stays "" and status 0, yet the listener is still told, so
                    // it must check both fields.
                    int joinStatus=0;
                    String grpid="";
                    if(code==0){
                        grpid = backJo.getString("grpid");
                        joinStatus=backJo.getIntValue("status");
                    }else if(code==10012){
                        sendCheckIn();
                    }
                    base=new IMessageBase();
                    backData=new IMessageData();
                    backData.setStatus(joinStatus);
                    backData.setGrpid(grpid);
                    base.setData(backData);
                    base.setCategory(4);
                    base.setAction("/group/join");
                    if(chatListener!=null){
                        chatListener.onMessage(base);
                    }
                }
                    break;

                default:

                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
             }
        }
        // Clearing the flag first ensures the queued CHECK_IN actually sends instead of being
        // skipped.
        public void checkin() {
            isCheckin=false;
            sendCheckIn();
    };
    };


    /**
     *  提示有新的消息，直接通知
     * */
    private void sendNotification(IMessageBase base) {
        BendiNotification.newMessageNotify(context, base);
    }



    /**
     * Queues a check-in when not checked in but does not wait for it, so the message itself is
     * sent right away.
     */
    public void sendMsg(IMessageBase msg) {
        if (unSendMap == null) {
            unSendMap = new LinkedHashMap<String, IMessageBase>();
        }
        // The message is serialized before it is registered, so later changes to msg do not affect
        // what is sent.
        String jsonMsg = JSON.toJSON(msg).toString();
        try {
            // Called from doSendCheckin, isCheckin is still false here, so one more CHECK_IN is
            // queued; it does nothing if the flag is true by the time it runs.
            if (!isCheckin) {
                sendCheckIn();
            }
            // Only category 6 chat messages are tracked for replies and timeouts.
            if (msg.getCategory() == 6) {
                unSendMap.put(msg.getSn(), msg);
                sendTimeoutDelay(msg);
            }
            BendiSocketHelper.sendMessage(msg.getSn(), jsonMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTimeoutDelay(IMessageBase m) {
        Message msg=new Message();
        msg.obj=m;
        msg.what=23;
        // 10 * 1000 = 10000 ms, so an unanswered message is marked failed ten seconds after it is
        // sent.
        handler.sendMessageDelayed(msg,10*1000);
    }
    /**
     * 保存聊天 到数据库
     * @param base
     */
    private void saveMsg(IMessageBase base) {
        //只保存聊天
        if (base.getCategory() == 6) {
            // Only messages whose isRecent is 0 are stored.
            if (base.isRecent()==0) {
                // Going through the handler keeps database writes on the handler's thread and in
                // arrival order.
                Message m = new Message();
                m.what = SAVE_MESSAGE;
                m.obj = base;
                handler.sendMessage(m);
            }
        }
    }
    private void sendNotify(IMessageData d) {
        IMessageBase m=ChatTool.createNotify(d);
        sendMsg(m);
    }
    /**
     * Protected builder for group notify messages; it goes through the same sendMsg path as
     * sendNotify.
     */
    protected void sendGroupNotify(IMessageData iData){
        IMessageBase m=ChatTool.createGroupNotify(iData);
        sendMsg(m);
    }
    /**
     *  发送登录
     * */
    private void sendCheckIn() {
        // Without a logged-in user nothing is queued, and isCheckin stays as it was.
        if(SysConfigTool.getUser()!=null){
            // For example, the first call posts with a 0 ms delay and then sets the interval to
            // 6000; every later call, including retries, waits 6 s.
            handler.sendEmptyMessageDelayed(CHECK_IN, checkinTimeInterval);
            if(0==checkinTimeInterval){
                checkinTimeInterval=err_interval_checkin;
            }
        }

    }
    private static final long err_interval_checkin=6000;
    /**
     *  到网络底层 发送 验证
     * */
    private void doSendCheckin(){
        IMessageBase m=ChatTool.createCheckIn();
        // When the socket reports closed, no check-in is sent.
        if(!BendiSocketHelper.isClose){
            sendMsg(m);
        }
    }
    /**
     *  通过监听消息推向 客户端
     * */
    private void updateStatus(IMessageData data, int status, String action) throws RemoteException {
        L.e(TAG,action+":status="+status+" sn="+data.getSn());
        // The database gets the status even when the message is not forwarded below.
        dbHelper.updateChatStatus(data, status);
        IMessageBase base = new IMessageBase();
        base.setData(data);
        base.setCategory(1);
        base.setAction(action);
        // Status updates reach the UI only for the conversation whose uid equals chattingUserId.
        if (chatListener != null && TextUtils.equals(base.getData().getUid(), getChattingUserId())) {
           chatListener.onMessage(base);
        }
    }
    public BendiMessageCallback getCallback() {
        return callback;
    }

    /**
     * Replacing the callback changes what getCallback hands out; the built-in dispatcher is then
     * no longer returned.
     */
    public void setCallback(BendiMessageCallback callback) {
        this.callback = callback;
    }

    public IBendiMessageListener getChatListener() {
        return chatListener;
    }

    /**
     * A null listener switches incoming chat and push events to notifications instead of UI
     * delivery.
     */
    public void setChatListener(IBendiMessageListener chatListener) {
        this.chatListener = chatListener;
    }

    public ChatDBHelper getDbHelper() {
        return dbHelper;
    }

    public void setDbHelper(ChatDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }


}
