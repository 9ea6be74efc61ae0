/*
 * Stand-in for the AppMonitor analytics SDK (a vendor SDK with no public artifact): one measure
 * of a monitor point and the range its values must fall in.
 */
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private final String name;
    private Double min;
    private Double max;

    public Measure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRange(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    boolean accepts(double value) {
        return (min == null || value >= min) && (max == null || value <= max);
    }
}
