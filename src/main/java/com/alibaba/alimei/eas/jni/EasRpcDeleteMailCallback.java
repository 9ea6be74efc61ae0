/*
 * Empty marker type for deleteMail's callback; it declares no methods.
 */
package com.alibaba.alimei.eas.jni;

public interface EasRpcDeleteMailCallback {
}
