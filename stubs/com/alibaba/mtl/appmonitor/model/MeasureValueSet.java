/*
 * Stand-in for the AppMonitor analytics SDK (a vendor SDK with no public artifact): the measure
 * values of one committed record; values that are no numbers are dropped.
 */
package com.alibaba.mtl.appmonitor.model;

import java.util.HashMap;
import java.util.Map;

public class MeasureValueSet {
    private final Map<String, Double> values = new HashMap<>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public static MeasureValueSet fromStringMap(Map<String, String> map) {
        MeasureValueSet set = new MeasureValueSet();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                try {
                    set.values.put(e.getKey(), Double.valueOf(e.getValue()));
                } catch (NumberFormatException | NullPointerException ignored) {
                    // not a number: not a measure value
                }
            }
        }
        return set;
    }

    public MeasureValueSet setValue(String name, double value) {
        values.put(name, value);
        return this;
    }
}
