package com.alibaba.securitysdk.broadcast;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS store while the second-auth screen waits for its code.
 */
public class SmsContentObserver extends ContentObserver {

    public SmsContentObserver(Handler handler) {
        super(handler);
    }
}
