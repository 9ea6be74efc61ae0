package com.alibaba.securitysdk.http;

/**
 * Hands out one instance of each service implementation class.
 */
public interface ServiceFactory {
    <T> T getService(Class<? extends T> implClass);
}
