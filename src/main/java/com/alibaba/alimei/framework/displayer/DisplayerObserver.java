package com.alibaba.alimei.framework.displayer;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;

/**
 * Callbacks of a Displayer, posted to the main thread when it has a handler.
 */
public interface DisplayerObserver {

    void onLoadStarted();

    void onPreloadSuccess();

    void onDataChanged();

    void onLoadSuccess();

    void onLoadError(AlimeiSdkException exception);
}
