/*
 * Contract for handlers that act on a JSON share request and return a string.
 */
package com.alibaba.alimei.share.handler;

import android.content.Context;

public abstract class AbsJSShareHandler {
    public abstract String parseShare(Context context, String json);
}
