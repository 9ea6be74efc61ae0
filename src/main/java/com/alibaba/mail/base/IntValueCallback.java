/*
 * Callback that receives a single new int value.
 */
package com.alibaba.mail.base;

public interface IntValueCallback {

    void onValueChanged(int i);
}
