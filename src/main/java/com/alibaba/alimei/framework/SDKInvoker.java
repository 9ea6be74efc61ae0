/*
 * Declares values and services obtained through one object: key-value storage, encryption, secure
 * and cached lookups, app key, user, device and session IDs, and a debug flag.
 */
package com.alibaba.alimei.framework;

public interface SDKInvoker {

    public abstract String getValue(String key);

    public abstract void setValue(String key, String value);

    public abstract String encrypt(String text);

    public abstract String getAppKey();

    public abstract String getUserId();

    public abstract String getSecureValue(String key);

    public abstract String getDeviceId();

    public abstract String getSessionId();

    public abstract boolean isDebugMode();

    public abstract String getCachedValue(String key);
}
