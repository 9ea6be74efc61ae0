/*
 * Defines how OAuth settings are looked up per email. getConfig returns an IConfig, whose getters
 * supply client credentials, scope, redirect and endpoint Uris, and connection options. Scope and
 * redirect Uri are marked @NotNull; the credentials, the discovery Uri and the endpoint Uris are
 * marked @Nullable.
 */
package com.alibaba.alimei.restfulapi.oauth.factory;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import connectivity.ConnectionBuilder;

public interface IOAuthConfigGetter {

    interface IConfig {
        @Nullable
        String getClientId();

        @Nullable
        String getClientSecret();

        @NotNull
        String getScope();

        @NotNull
        Uri getRedirectUri();

        @Nullable
        Uri getDiscoveryUri();

        @Nullable
        Uri getAuthEndpointUri();

        @Nullable
        Uri getTokenEndpointUri();

        @Nullable
        Uri getRegistrationEndpointUri();

        @Nullable
        Uri getUserInfoEndpointUri();

        boolean isHttpsRequired();

        ConnectionBuilder getConnectionBuilder();

        boolean isAlibabaUser();

        boolean isValid();

        @Nullable
        String getConfigurationError();

        /**
         * Reports whether the configuration has changed; acceptConfiguration is the matching call
         * that takes a change in.
         */
        boolean hasConfigurationChanged();

        void acceptConfiguration();
    }

    IConfig getConfig(String email);
}
