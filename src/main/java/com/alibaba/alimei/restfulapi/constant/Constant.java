package com.alibaba.alimei.restfulapi.constant;

/**
 * Server environments, as ApiConfiguration.getDevEnvironment returns them and the environment
 * setting screen stores them: online, release (pre) and test (daily).
 */
public final class Constant {

    public static final int DEV_ONLINE = 0;

    public static final int DEV_PRE = 1;

    public static final int DEV_DAILY = 2;

    private Constant() {
    }
}
