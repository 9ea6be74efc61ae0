package com.alibaba.alimei.framework;

import android.content.Context;
import android.content.Intent;

/**
 * A handler of AlimeiService actions. isSync handlers run on the calling thread, the others on
 * the service thread; release is called when the service is destroyed.
 */
public interface IntentHandler {

    boolean isSync();

    void handle(Context context, String action, Intent intent);

    void release(Context context);
}
