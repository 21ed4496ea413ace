/*
 * Adapts incoming remote message callbacks onto a local Handler: each message is wrapped and
 * queued so it is handled on the handler's thread, while notices and errors are ignored.
 */
package com.garretix;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

/**
 * 消息监听
 * 使用Handler消息队列传输消息
 */
public class BendiMessageListener extends MessageListener.Stub {

    private String TAG = "BendiMessageListener";

    private Handler handler;

    private Context context;

    public BendiMessageListener(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onMessage(IMessageBase msg) throws RemoteException {
        // The message carries code 19 and the original object, so the receiving handler must check
        // that code to unwrap it.
        Message message = new Message();
        message.what = 19;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onNotice(String msg) throws RemoteException {
    }

    @Override
    public void onError(String msg) throws RemoteException {
    }
}
