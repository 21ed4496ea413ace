package com.garretix.service;

/**
 * Receives raw JSON frames as strings; checkin() restarts registration after a network fault.
 */
public interface BendiMessageCallback {
        /**
         * 消息回调
         *
         * @param data json字符串
         */
        void onReceived(String data);

        /**
         * 网络发生异常时感知注册
         */
        void checkin();
    }
