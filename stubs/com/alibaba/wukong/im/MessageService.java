package com.alibaba.wukong.im;

/**
 * Stand-in for the WuKong IM SDK's message service (the IM SDK can't be had).
 */
public class MessageService {
    public void addMessageListener(MessageListener listener) {
        if (listener != null && !IMStore.get().messageListeners.contains(listener)) {
            IMStore.get().messageListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        IMStore.get().messageListeners.remove(listener);
    }
}
