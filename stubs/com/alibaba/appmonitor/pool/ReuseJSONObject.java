/*
 * Stand-in for the AppMonitor SDK's pooled JSON object (a vendor SDK with no public artifact): a
 * fastjson JSONObject that PoolManager hands out and takes back, emptied on return.
 */
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONObject;

import app.pool.Poolable;

public class ReuseJSONObject extends JSONObject implements Poolable {

    @Override
    public void fill(Object... objects) {
    }

    @Override
    public void clean() {
        clear();
    }
}
