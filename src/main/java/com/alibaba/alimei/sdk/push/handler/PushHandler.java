package com.alibaba.alimei.sdk.push.handler;

import android.content.Context;

import com.alibaba.alimei.sdk.push.data.PushData;

/**
 * Handles the parsed data of one push type; PushDispatcher picks the handler by the push's type.
 */
public interface PushHandler<T extends PushData> {

    void handlePushResult(Context context, String accountName, T data);
}
