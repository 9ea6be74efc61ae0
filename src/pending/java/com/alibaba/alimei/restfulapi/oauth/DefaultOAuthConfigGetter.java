/*
 * A fallback IOAuthConfigGetter that returns one shared IConfig for any account name. That config
 * reports isAlibabaUser false and has a null client id and secret. Asking it for the client id
 * also logs an error and raises a core alarm carrying a captured call stack, so a request for a
 * client id without a real config shows up in monitoring.
 */
package com.alibaba.alimei.restfulapi.oauth;

import com.alibaba.alimei.restfulapi.robot.ARFRobotUtils;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.utils.CommonUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import org.jetbrains.annotations.Nullable;

public class DefaultOAuthConfigGetter implements IOAuthConfigGetter {

    private static transient IpChange $ipChange = null;

    private static final String TAG = DefaultOAuthConfigGetter.class.getSimpleName();

    // Fallback config: no client id or secret is known, so requests for them are reported
    private final IConfig mConfig = new IConfig() {

        private static transient IpChange $ipChange = null;

        @Override
        public boolean isAlibabaUser() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1170668715")) {
                return ((Boolean) change.ipc$dispatch("-1170668715", new Object[]{this})).booleanValue();
            }
            return false;
        }

        @Override
        @Nullable
        public String getClientId() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "433478574")) {
                return (String) change.ipc$dispatch("433478574", new Object[]{this});
            }
            // The exception is never thrown; it is created only to capture the current call stack
            // for the alarm message.
            Exception exc = new Exception("call stack");
            ARFLogger.e(DefaultOAuthConfigGetter.TAG, "get error clientId");
            ARFRobotUtils.coreAlarm(DefaultOAuthConfigGetter.TAG, "-1", "getError clilentId", CommonUtils.getErrorMsg(exc));
            return null;
        }

        @Override
        @Nullable
        public String getClientSecret() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1392993085")) {
                return (String) change.ipc$dispatch("-1392993085", new Object[]{this});
            }
            // The secret returns null quietly, without the log and alarm that a client id request
            // triggers.
            return null;
        }
    };

    public DefaultOAuthConfigGetter() {
    }

    @Override
    public IConfig getConfig(String str) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1117383467")) {
            return (IConfig) change.ipc$dispatch("-1117383467", new Object[]{this, str});
        }
        // The argument is ignored: every account shares this one config instance.
        return this.mConfig;
    }
}
