/*
 * Stat event that keeps a running sum of values and how many were added, writes both into the base
 * JSON, and has fill zero them so each pooled reuse starts fresh.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.fastjson.JSONObject;

public class ValueEvent extends StatEvent {

    /**
     * 事件的个数， 这里主要是为了正常的返回count值来用来计算.
     */
    public int count;
    /**
     * 可计算的值， 如实际访问时间、实际访问大小等.
     */
    public double value;


    @Override
    public synchronized JSONObject toJsonObject() {
        JSONObject jsonObject = super.toJsonObject();
        jsonObject.put("count", this.count);
        jsonObject.put("value", this.value);
        return jsonObject;
    }


    /**
     * 更新value值， 并同时累积事件的个数
     *
     * @param v    实际值 (value)
     * @param time 事件时间
     */
    public synchronized void addValue(double v, Long time) {
        // The sum and the count are kept separately, so an average is value divided by count.
        value += v;
        count++;
        super.updateTimeRange(time);
    }


    @Override
    public synchronized void fill(Object... argv) {
        // The base fields are filled first and then the accumulators are reset. The time range is
        // not touched here; only clean resets it.
        super.fill(argv);
        value = 0;
        count = 0;
    }

}
