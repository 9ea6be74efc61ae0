package com.alibaba.android.dingtalk.instant;

/**
 * How a patch was published: to everyone (release) or to testers (beta).
 */
public enum PublishType {

    RELEASE(0),
    BETA(1);

    private final int value;

    PublishType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
