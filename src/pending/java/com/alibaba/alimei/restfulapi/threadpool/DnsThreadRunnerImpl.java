/*
 * Runs DNS work on a ThreadManager executor chosen by name, falling back to the DnsApi executor
 * when the name is null or empty. The result of the submitted task is not passed back to the
 * caller.
 */
package com.alibaba.alimei.restfulapi.threadpool;

import android.text.TextUtils;

import executor.ThreadManager;

import java.util.concurrent.Callable;

import dns.DnsThreadRunner;

public class DnsThreadRunnerImpl implements DnsThreadRunner {
    private static final String TAG = "DnsApi";

    @Override
    public void runTask(String name, Callable<?> command) {
        if(TextUtils.isEmpty(name)) {
            name = TAG;
        }
        ThreadManager.getExecutor(name).submit(command, null);
    }
}
