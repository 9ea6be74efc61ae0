/*
 * Stand-in for the AppMonitor analytics SDK (a vendor SDK with no public artifact): the names of
 * a monitor point's dimensions.
 */
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DimensionSet {
    private final List<String> names = new ArrayList<>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public static DimensionSet create(Collection<String> names) {
        DimensionSet set = new DimensionSet();
        if (names != null) {
            set.names.addAll(names);
        }
        return set;
    }

    public DimensionSet addDimension(String name) {
        names.add(name);
        return this;
    }

    public DimensionSet addDimension(Dimension dimension) {
        if (dimension != null) {
            names.add(dimension.getName());
        }
        return this;
    }
}
