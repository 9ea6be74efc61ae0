/*
 * Integer codes for the push stream. MessageType values are the kind of message, taken from the
 * high four bits of each flag byte. ConnectAck values are the return code in the low four bits
 * when the kind is CONNECT_ACK.
 */
package com.alibaba.alimei.push.subscribe;

public class SubscribeStatus {

    /**
     * 订阅连接回调的消息类型定义
     */
    public static final class MessageType {

        /**
         * Private, so this holder of constants is never instantiated.
         */
        private MessageType() {
        }
        /**
         *  推送服务器返回的连接状态(连接ACK)
         */
        public static final int CONNECT_ACK = 1;

        /**
         * 连接超时
         */
        public static final int CONNECTION_TIMEOUT = 2;

        /**
         * 异地登录踢人
         */
        public static final int CONNECTION_KNOCK_OUT = 3;

        /**
         * 心跳包
         */
        public static final int HEART_BEAT = 0x09;

        /**
         * 推送的业务消息
         */
        public static final int BIZ_MSG_PUSH = 0x0A;
    }



    /**
     * 连接状态，与{@link MessageType#CONNECT_ACK}对应
     */
    public static final class ConnectAck {
        /**
         * SubscribeRunnable reports any code other than OK or INVALID_TOKEN as a Service
         * exception.
         */
        public static final int CONNECT_ACK_OK = 0;

        public static final int CONNECT_ACK_INVALID_PARAM = 1;

        public static final int CONNECT_ACK_INVALID_TOKEN = 2;

        public static final int CONNECT_ACK_UNKOWN_ERROR = 3;
    }
}
