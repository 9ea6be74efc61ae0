/*
 * Empty marker type for moveMail's callback; it declares no methods.
 */
package com.alibaba.alimei.eas.jni;

public interface EasRpcMoveMailCallback {
}
