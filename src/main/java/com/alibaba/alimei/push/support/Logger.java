/*
 * Static logging helpers for the push module that send every message, with or without a throwable,
 * to the logger from ArtifactRegistry under the fixed tag AlimeiPush. Every level method makes the
 * same log call, so v, d, i, w and e differ only by name.
 */
package com.alibaba.alimei.push.support;

import app.context2.ArtifactRegistry;

/**
 * 用于Alimei PUSH的log实现
 */
public class Logger {

    public static final String TAG = "AlimeiPush";
    public static int sLoggerLevel = 5;

    public static void v(String msg){
        ArtifactRegistry.getLogger().log(TAG, msg);
    }

    /**
     * The overloads that take a Throwable pass it on as a third argument.
     */
    public static void v(String msg, Throwable tr){
        ArtifactRegistry.getLogger().log(TAG, msg, tr);
    }

    public static void d(String msg){
        ArtifactRegistry.getLogger().log(TAG, msg);
    }

    public static void d(String msg, Throwable tr){
        ArtifactRegistry.getLogger().log(TAG, msg, tr);
    }

    public static void i(String msg){
        ArtifactRegistry.getLogger().log(TAG, msg);
    }

    public static void i(String msg, Throwable tr){
        ArtifactRegistry.getLogger().log(TAG, msg, tr);
    }

    public static void w(String msg){
        ArtifactRegistry.getLogger().log(TAG, msg);
    }

    public static void e(String msg){
        ArtifactRegistry.getLogger().log(TAG, msg);
    }

    public static void e(String msg, Throwable tr){
        ArtifactRegistry.getLogger().log(TAG, msg, tr);
    }
}
