/*
 * Empty marker type for setReadStatus's callback; it declares no methods.
 */
package com.alibaba.alimei.eas.jni;

public interface EasRpcMailReadStatusCallback {
}
