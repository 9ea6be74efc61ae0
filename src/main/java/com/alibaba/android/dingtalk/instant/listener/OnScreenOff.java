/*
 * Callback that ScreenState calls when a screen-off broadcast arrives.
 */
package com.alibaba.android.dingtalk.instant.listener;

public interface OnScreenOff {
    void onScreenOff();
}
