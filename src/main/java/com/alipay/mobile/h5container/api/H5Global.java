/*
 * Holds one process-wide application Context, set only by the first non-null setContext call and
 * read back by getContext.
 */
package com.alipay.mobile.h5container.api;

import android.content.Context;

public class H5Global {
    private static Context context;

    public static void setContext(Context context) {
        if (H5Global.context == null && context != null) {
            H5Global.context = context.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }
}
