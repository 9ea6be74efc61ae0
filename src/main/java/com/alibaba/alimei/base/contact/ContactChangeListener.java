/*
 * Callback type with one method that takes no arguments and returns nothing.
 */
package com.alibaba.alimei.base.contact;

public interface ContactChangeListener {
    void onContactChanged();
}
