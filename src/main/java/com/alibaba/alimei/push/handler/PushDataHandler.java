/*
 * Callback contract for passing a received push data string to a processor.
 */
package com.alibaba.alimei.push.handler;

import android.content.Context;

public interface PushDataHandler {
    /**
     * 处理增量推送的数据
     */
    public void handlePushMessage(Context context, String dataString);
}
