/*
 * Statistics contract: register declares an event's value and parameter names, and commit reports
 * one occurrence with numeric values and string extras.
 */
package com.alibaba.alimei.restfulapi.statistics;

import java.util.Map;

public interface IStatInterface {

    void commit(String type, String eventName, Map<String, Double> values,
                Map<String, String> extra);

    void register(String type, String eventName, String[] values, String[] exterParams);
}
