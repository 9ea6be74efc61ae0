/*
 * Process-wide singleton that implements the REST API's configuration by passing requests for app
 * identity, security data and chat permission to an SDKInvoker, and that keeps the account
 * listeners contributed by bundles. initialized must run first: it creates the instance once,
 * initializes the ORM with the framework's own configuration and installs the invoker, which most
 * getters read. addBundle registers a bundle's extra database configurations and its listener.
 * notifyAccountLogin, notifyAccountLogout and notifyAccountRemove then pass each account event to
 * every registered listener in the order they were added.
 */
package com.alibaba.alimei.framework;

import android.content.Context;
import android.os.Handler;

import com.alibaba.alimei.framework.account.AccountListener;
import com.alibaba.alimei.framework.db.FrameworkConfigure;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.orm.Configuration;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.DefaultHttpClientFactory;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.HttpClientFactory;

import java.util.ArrayList;
import java.util.List;

class FrameworkConfiguration implements ApiConfiguration {

    private static FrameworkConfiguration sInstance;

    /**
     * Calling this again keeps the existing instance but reinitializes the ORM and replaces the
     * invoker.
     */
    public static void initialized(Context context, SDKInvoker invoker) {
        if (sInstance == null) {
            sInstance = new FrameworkConfiguration();
        }

        AlimeiOrm.initialize(context, FrameworkConfigure.sConfiguration);
        sInstance.invoker = invoker;
    }

    public static void uninitialized() {
        // Drops the singleton, so getInstance returns null until initialized runs again, and
        // listeners added to the old instance are lost.
        sInstance = null;
    }

    public static FrameworkConfiguration getInstance() {
        return sInstance;
    }

    private HttpClientFactory mClientFactory = null;

    private FrameworkConfiguration() {
        // The anonymous factory reads invoker when a request resolves a host, not at construction,
        // so it picks up the invoker that initialized sets after the constructor returns.
        mClientFactory = new DefaultHttpClientFactory() {
            public String getIpByHttpDns(String host, OpenApiMethods methods) {
                return invoker.getIpByHttpDns(host);
            }

            public boolean isUserLWPMethodName(OpenApiMethods methods) {
                return false;
            }
        };
    }

    @Override
    public String getAppName() {
        return invoker.getAppName();
    }

    @Override
    public String getAppKey() {
        return invoker.getAppkey();
    }
    
    @Override
    public String getAppVersion() {
        return invoker.getAppVersionName();
    }
    
    @Override
    public Handler getUIHandler() {
        return AlimeiFramework.getUIHandler();
    }
    
    @Override
    public HttpClientFactory getHttpClientFactory() {
        return mClientFactory;
    }

    @Override
    public String getSecurity_umid() {
        return invoker.getSecurityToken();
    }

    @Override
    public String getSecurity_ua(String data) {
        return invoker.getSecBodyData(data);
    }

    @Override
    public boolean canChat() {
        return invoker.canChat();
    }
    
    public SDKInvoker getSDKInvoker() {
        return invoker;
    }

    /**
     * Listeners are held in a list, so adding the same listener twice makes it receive each event
     * twice.
     */
    private ArrayList<AccountListener> mAccountListeners = new ArrayList<AccountListener>(2);

    private SDKInvoker invoker;

    /**
     * A null model notifies no listener; the same holds for logout and remove.
     */
    public void notifyAccountLogin(UserAccountModel mode) {
        if (mode != null) {
            for (AccountListener listener : mAccountListeners) {
                listener.onAccountLogin(mode);
            }
        }
    }

    public void notifyAccountLogout(UserAccountModel mode) {
        if (mode != null) {
            for (AccountListener listener : mAccountListeners) {
                listener.onAccountLogout(mode);
            }
        }
    }

    public void notifyAccountRemove(UserAccountModel mode) {
        if (mode != null) {
            for (AccountListener listener : mAccountListeners) {
                listener.onAccountRemoved(mode);
            }
        }
    }

    public void addBundle(FrameworkBundle bundle) {
        if (bundle != null) {
            // A null or empty configuration list skips ORM initialization, but the bundle's
            // listener is still registered.
            List<Configuration> configurationList = bundle.getDBConfiguration();
            if (configurationList != null && configurationList.size() > 0) {
                AlimeiOrm.initialize(AlimeiFramework.getAppContext(), configurationList);
            }

            if (bundle.getAccountListener() != null) {
                mAccountListeners.add(bundle.getAccountListener());
            }
        }
    }

    public void releaseBundle(FrameworkBundle bundle) {
        // Removes one occurrence of the listener, matched by equals.
        if (bundle != null && bundle.getAccountListener() != null) {
            mAccountListeners.remove(bundle.getAccountListener());
        }
    }
}
