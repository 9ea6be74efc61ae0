/*
 * Callback contract through which Displayer reports load start, preload, data changes, load
 * success and load errors to registered listeners.
 */
package com.alibaba.alimei.sdk.displayer;

import com.alibaba.alimei.framework.exception.SdkException;

public interface DisplayerObserver  {

    /**
     * 数据加载开始
     */
    void onLoadStarted();

    /**
     * 预加载成功
     */
    void onPreloadSuccess();

    /**
     * 数据变化时触发
     */
    void onDataChanged();

    /**
     * 数据加载成功
     */
    void onLoadSuccess();

    /**
     * 加载异常
     * @param exception 
     */
    void onLoadError(SdkException exception);
}
