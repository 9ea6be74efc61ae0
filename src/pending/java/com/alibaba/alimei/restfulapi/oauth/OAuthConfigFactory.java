/*
 * Holds the static IOAuthConfigGetter that OAuthHelper asks for client ids and secrets. It starts
 * as a DefaultOAuthConfigGetter until setAuthConfigGetter installs another.
 */
package com.alibaba.alimei.restfulapi.oauth;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import org.jetbrains.annotations.NotNull;

public class OAuthConfigFactory {

    private static transient IpChange $ipChange = null;

    /**
     * volatile, so a getter installed on one thread is seen by reads on other threads.
     */
    private static volatile IOAuthConfigGetter sAuthConfigGetter = new DefaultOAuthConfigGetter();

    private OAuthConfigFactory() {
    }

    @NotNull
    public static IOAuthConfigGetter getAuthConfigGetter() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-865312117")) {
            return (IOAuthConfigGetter) change.ipc$dispatch("-865312117", new Object[0]);
        }
        return sAuthConfigGetter;
    }

    public static void setAuthConfigGetter(IOAuthConfigGetter iOAuthConfigGetter) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-368865999")) {
            change.ipc$dispatch("-368865999", new Object[]{iOAuthConfigGetter});
            return;
        }
        sAuthConfigGetter = iOAuthConfigGetter;
    }
}
