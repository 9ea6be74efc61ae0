/*
 * Wraps BaseMessageBody with a constructor that passes an Android Context straight to the parent.
 */
package com.alibaba.alimei.adpater.message;

import android.content.Context;

import com.android.alibaba.ip.runtime.IpChange;

public class ContextMessageBody extends BaseMessageBody {
    private static transient IpChange $ipChange;

    public ContextMessageBody(Context context) {
        super(context);
    }
}
