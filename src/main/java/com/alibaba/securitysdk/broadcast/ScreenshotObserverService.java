package com.alibaba.securitysdk.broadcast;

/**
 * The SDK's screenshot watch. init creates one and keeps no reference to it, so it watches
 * nothing beyond its creation.
 */
public class ScreenshotObserverService {

    public ScreenshotObserverService() {
    }
}
