/*
 * Empty marker type for updateMailFlag's callback; it declares no methods.
 */
package com.alibaba.alimei.eas.jni;

public interface EasRpcMailFlagCallback {
}
