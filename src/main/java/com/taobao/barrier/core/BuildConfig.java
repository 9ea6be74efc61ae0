package com.taobao.barrier.core;

/**
 * 提供编译期相关的配置信息。
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
