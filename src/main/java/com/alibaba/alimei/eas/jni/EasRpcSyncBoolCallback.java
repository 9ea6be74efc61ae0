/*
 * Empty interface with no methods; implementers take on no obligations.
 */
package com.alibaba.alimei.eas.jni;

public interface EasRpcSyncBoolCallback {
}
