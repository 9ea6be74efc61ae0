/*
 * Declares a SparseArray mapping int keys to ImageMemoryCache instances.
 */
package com.alibaba.mail.base.cache;

import android.util.SparseArray;

public class MemoryCacheRegistry {
    private SparseArray<ImageMemoryCache> cacheByKey = new SparseArray<ImageMemoryCache>();

}
