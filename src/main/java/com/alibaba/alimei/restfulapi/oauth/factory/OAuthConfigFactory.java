/*
 * Static holder for the process-wide IOAuthConfigGetter. It starts with a DefaultOAuthConfigGetter
 * and can be swapped through setAuthConfigGetter.
 */
package com.alibaba.alimei.restfulapi.oauth.factory;

import org.jetbrains.annotations.NotNull;

public class OAuthConfigFactory {

    /**
     * Volatile so that a getter set on one thread is seen by reads on other threads.
     */
    private static volatile IOAuthConfigGetter sAuthConfigGetter = new DefaultOAuthConfigGetter();

    @NotNull
    public static IOAuthConfigGetter getAuthConfigGetter() {
        return sAuthConfigGetter;
    }

    public static void setAuthConfigGetter(IOAuthConfigGetter authConfigGetter) {
        sAuthConfigGetter = authConfigGetter;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private OAuthConfigFactory() {

    }
}
