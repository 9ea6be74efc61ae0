package com.alibaba.wukong;

/**
 * Stand-in for the WuKong IM SDK's connection listener (the SDK can't be had).
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected(String reason);
}
