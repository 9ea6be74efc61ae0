/*
 * Stand-in for the WuKong IM SDK's push acknowledgement sender (the SDK is not served): acknowledges
 * the handled message to the push channel's callback.
 */
package com.alibaba.wukong.im;

import com.laiwang.idl.client.push.ReceiverMessageHandler;

public class AckSender {
    public static void send(ReceiverMessageHandler.AckCallback ack) {
        if (ack != null) {
            ack.onAck();
        }
    }
}
