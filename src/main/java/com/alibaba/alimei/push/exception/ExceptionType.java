/*
 * Categories that SubscribeRunnable assigns to push failures when it reports them.
 */
package com.alibaba.alimei.push.exception;

public enum ExceptionType {
    Service,
    Network,
    Protocol,
    HoldStreamIOException,
    Other
}
