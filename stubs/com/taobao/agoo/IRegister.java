/*
 * Stand-in for the Agoo push SDK (a vendor SDK with no public artifact): the result callback of
 * device registration.
 */
package com.taobao.agoo;

public abstract class IRegister {
    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errorCode, String errorMessage);
}
