/*
 * Receives chat events through the listener interface and hands them to a caller's Handler, so
 * they are processed on that handler's thread. Only onMessage does work; the two network callbacks
 * are empty, and asBinder returns the object itself.
 */
package com.garretix.service;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.garretix.controller.ChatController;

/**
 * Binder stub that forwards every incoming message to the given handler as ChatController.MESSAGE.
 */
public class BendiMessageListener extends IBendiMessageListener.Stub {
    private Context context;
    private Handler handler;
    private String tag="BendiMessageListener";
    public BendiMessageListener(Handler handler,Context context){
        this.handler=handler;
        this.context=context;
    }

    @Override
    public void onNetWorkAvailable(String msg) throws RemoteException {
    }

    @Override
    public void onNetWorkGone(String msg) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onMessage(IMessageBase msg) throws RemoteException {
        /**
         * 此方法在另一个线程中调用
         */
        Message m = new Message();
        m.what = ChatController.MESSAGE;
        // The handler receives the result of copy(msg), not msg itself.
        m.obj = copy(msg);
        handler.sendMessage(m);
    }

}
