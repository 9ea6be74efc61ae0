package com.alibaba.alimei.util;

/**
 * Whether no call screen is showing: the call screen sets {@link #active} to false while it
 * exists and back to true when it is destroyed.
 */
public final class CallActivityState {
    public static boolean active = true;

    private CallActivityState() {
    }
}
