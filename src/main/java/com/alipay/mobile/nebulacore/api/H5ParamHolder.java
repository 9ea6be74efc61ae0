/*
 * Passes a Bundle between threads by id through a shared static map, with one latch per entry.
 */
package com.alipay.mobile.nebulacore.api;

import android.os.Bundle;

import com.alipay.mobile.nebula.util.H5Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * H5参数holder
 * 
 */
public class H5ParamHolder {

    public static final String       TAG         = "H5ParamHolder";

    public static Map<String, PageMeta> sPageParams = new HashMap<String, PageMeta>();

    /**
     * Blocks until the entry's latch opens, unless the entry is absent or the latch is already
     * open. The entry is then removed, so a second call returns null unless the id is stored
     * again, and an unknown id returns null.
     */
    public static Bundle deliveryMeta(String id) {
        PageMeta meta = sPageParams.get(id);
        if (meta != null && meta.latch.getCount() > 0) {
            try {
                meta.latch.await();
            } catch (Throwable t) {
                H5Log.e(TAG, "delivery page meta exception.", t);
            }
        }
        sPageParams.remove(id);

        return meta == null ? null : meta.bundle;
    }

    public static class PageMeta {
        public Bundle bundle;
        public CountDownLatch latch = new CountDownLatch(1);
    }
}
