/*
 * Holds one fixed IConfig and hands it back for every email. Its methods return null, an empty
 * scope, an empty redirect Uri or false, and acceptConfiguration does nothing. The one exception
 * is getClientId, which also logs an error and raises an alarm with the caller's stack trace
 * before returning null. OAuthConfigFactory starts out with an instance of this getter until
 * another one is set.
 */
package com.alibaba.alimei.restfulapi.oauth.factory;

import android.net.Uri;

import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.support.ARFLogger;

import app.util4.ThrowableUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import connectivity.ConnectionBuilder;

public class DefaultOAuthConfigGetter implements IOAuthConfigGetter {

    /**
     * Tag shared by the log call and the alarm in getClientId.
     */
    private static final String TAG = "DefaultOAuthConfigGetter";

    /**
     * Created once per getter and shared by all emails. It holds no state, so handing it to
     * several callers is harmless.
     */
    private final IConfig mConfig = new IConfig() {
        @Nullable
        @Override
        public String getClientId() {
            // Never thrown; it exists only so its stack trace records who asked for the client id.
            Exception e = new Exception("call stack");
            ARFLogger.e(TAG, "get error clientId");
            // The stack text goes into the alarm so the calling path can be seen without a
            // debugger.
            ARFRobotUtils.coreAlarm(TAG, "-1", "getError clilentId", ThrowableUtils.getStackTraceString(e));
            // Callers of this config get no client id and must handle null.
            return null;
        }

        @Nullable
        @Override
        public String getClientSecret() {
            return null;
        }

        @NotNull
        @Override
        public String getScope() {
            // Empty rather than null to keep the @NotNull contract.
            return "";
        }

        @NotNull
        @Override
        public Uri getRedirectUri() {
            // Parsing the empty string yields a non-null, empty Uri, which keeps the @NotNull
            // contract.
            return Uri.parse("");
        }

        @Nullable
        @Override
        public Uri getDiscoveryUri() {
            return null;
        }

        @Nullable
        @Override
        public Uri getAuthEndpointUri() {
            return null;
        }

        @Nullable
        @Override
        public Uri getTokenEndpointUri() {
            return null;
        }

        @Nullable
        @Override
        public Uri getRegistrationEndpointUri() {
            return null;
        }

        @Nullable
        @Override
        public Uri getUserInfoEndpointUri() {
            return null;
        }

        @Override
        public boolean isHttpsRequired() {
            return false;
        }

        @Override
        public ConnectionBuilder getConnectionBuilder() {
            return null;
        }

        @Override
        public boolean isAlibabaUser() {
            return false;
        }

        // This config reports itself as not valid.
        @Override
        public boolean isValid() {
            return false;
        }

        @Nullable
        @Override
        public String getConfigurationError() {
            return null;
        }

        @Override
        public boolean hasConfigurationChanged() {
            // Since no change is ever reported, the empty acceptConfiguration below has nothing to
            // take in.
            return false;
        }

        @Override
        public void acceptConfiguration() {

        }
    };

    /**
     * The email is ignored; every call returns the same mConfig instance.
     */
    @Override
    public IConfig getConfig(String email) {
        return mConfig;
    }
}
