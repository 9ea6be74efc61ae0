/*
 * Contract for objects that expose a numeric id through getId.
 */
package com.alibaba.alimei.framework.model;

public interface Identifiable {
    long getId();
}
