/*
 * Stand-in for the AppMonitor SDK's pooled JSON array (a vendor SDK with no public artifact): a
 * fastjson JSONArray that PoolManager hands out and takes back, emptied on return.
 */
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONArray;

import app.pool.Poolable;

public class ReuseJSONArray extends JSONArray implements Poolable {

    @Override
    public void fill(Object... objects) {
    }

    @Override
    public void clean() {
        clear();
    }
}
