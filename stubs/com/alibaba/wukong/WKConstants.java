package com.alibaba.wukong;

/**
 * Stand-in for the WuKong IM SDK's constants (the SDK can't be had): the server environments.
 */
public final class WKConstants {
    public enum Environment {
        ONLINE, DAILY
    }

    private WKConstants() {
    }
}
