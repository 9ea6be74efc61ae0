package com.alibaba.alimei.eas.jni;

/**
 * Callback for fetchMailDetailV2, which also takes a timestamp; declares no methods.
 */
public interface EasRpcMailDetailCallbackV2 {
}
