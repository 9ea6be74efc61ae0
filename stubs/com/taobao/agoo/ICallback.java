/*
 * Stand-in for the Agoo push SDK (a vendor SDK with no public artifact): the result callback of
 * alias calls.
 */
package com.taobao.agoo;

public abstract class ICallback {
    public abstract void onSuccess();

    public abstract void onFailure(String errorCode, String errorMessage);
}
