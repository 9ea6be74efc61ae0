package com.alibaba.alimei.sdk.threadpool;

/**
 * Minimal executor contract: runs a runnable, and can be switched on or off as a whole.
 */
public interface AlimeiThread {

    void execute(Runnable runnable);

    void setEnabled(boolean enabled);
}
