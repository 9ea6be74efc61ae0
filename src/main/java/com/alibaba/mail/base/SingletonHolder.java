/*
 * Exposes one shared instance, created when the class is initialised.
 */
package com.alibaba.mail.base;

public class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
