// Stand-in for the HA business-error reporter SDK (no registry serves it): how reports group.
package com.alibaba.ha.bizerrorreporter.module;

public enum AggregationType {
    STACK, CONTENT
}
