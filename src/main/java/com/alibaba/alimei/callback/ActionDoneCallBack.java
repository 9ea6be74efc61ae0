/*
 * Callback interface that reports a finished action as a single integer status code.
 */
package com.alibaba.alimei.callback;

public interface ActionDoneCallBack {
    public void onActionDone(int statusCode);
}
