package com.laiwang.protocol.android;

/**
 * Stand-in for the Laiwang transport's connection listener (the transport can't be had).
 */
public interface NetworkListener {
    void onNetworkUnavailable();

    void onRequest(long sent, long received, String id);

    void onConnected();

    void onDisconnected(Exception e);

    void onConnectFailed(Exception e);
}
