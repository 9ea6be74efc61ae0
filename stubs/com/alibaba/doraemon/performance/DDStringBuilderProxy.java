/*
 * Stand-in for the pooled-builder factory of the vendor's base library (no public artifact): each
 * call hands out a fresh, empty DDStringBuilder.
 */
package com.alibaba.doraemon.performance;

public final class DDStringBuilderProxy {
    private DDStringBuilderProxy() {
    }

    public static DDStringBuilder getDDStringBuilder() {
        return new DDStringBuilder();
    }
}
