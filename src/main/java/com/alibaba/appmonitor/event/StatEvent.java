/*
 * Base for pooled monitoring events. fill loads the identifying fields from a positional argument
 * list, updateTimeRange widens the begin/end window as records arrive, toJsonObject writes the
 * common fields into a pooled JSON object, and clean restores the defaults.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.ReuseJSONObject;
import com.alibaba.fastjson.JSONObject;

import app.pool.Poolable;
import app.pool.PoolManager;

/**
 * 统计事件
 *
 */
public abstract class StatEvent implements Poolable {
    public int type;
    public String page, monitorPoint;
    /** arg是可选的。 **/
    public String arg;
    /** 数据的开始事件和结束时间. 单位（秒） **/
    public long beginTime = Long.MAX_VALUE;
    /**
     * beginTime starts at Long.MAX_VALUE and endTime at 0, so the first recorded time becomes both
     * bounds.
     */
    public long endTime = 0;


    /**
     * 更新时间
     */
    public void updateTimeRange(Long time){
        // A null time means now, in seconds. Recording 100, then 90, then 120 leaves begin at 90
        // and end at 120.
        if(time == null){
            time = System.currentTimeMillis() / 1000;
        }
        if (beginTime > time) {
            beginTime = time;
        }
        if (endTime < time) {
            endTime = time;
        }
    }

    public JSONObject toJsonObject() {
        JSONObject jo = PoolManager.getInstance().acquire(ReuseJSONObject.class);
        jo.put("page", page);
        jo.put("monitorPoint", monitorPoint);
        jo.put("begin", beginTime);
        jo.put("end", endTime);
        // arg is optional and is left out of the JSON when null.
        if (arg != null) {
            jo.put("arg", arg);
        }
        return jo;
    }

    @Override
    public void clean() {
        type = 0;
        page = null;
        monitorPoint = null;
        arg = null;
        beginTime = Long.MAX_VALUE;
        endTime = 0;
    }

    @Override
    public void fill(Object... argv) {
        // argv must hold type, page and monitorPoint in that order, and argv[0] is unboxed from
        // Integer. A fourth element becomes arg when present and non-null; otherwise arg keeps its
        // previous value.
        type = (Integer) argv[0];

        page = (String) argv[1];
        monitorPoint = (String) argv[2];
        if (argv.length > 3) {
            Object o = argv[3];
            if (o != null) {
                arg = (String) argv[3];
            }
        }
    }
}
