/*
 * Static entry point that initializes the framework once and holds its shared singletons: the app
 * context, UI handler, API factory, auth store and auth lifecycle listener. initialize wires these
 * into FrameworkConfiguration and the REST layer, then registers any bundles queued earlier.
 * addBundle and releaseBundle queue or dequeue bundles before initialization and forward them to
 * FrameworkConfiguration afterwards. uninitialize clears the factory, the context and the flag, so
 * a later initialize runs again.
 */
package com.alibaba.alimei.framework;

import android.content.Context;
import android.os.Handler;

import com.alibaba.alimei.framework.account.AccountApi;
import app.account.api.AccountApiImpl;
import com.alibaba.alimei.framework.api.ApiFactory;
import com.alibaba.alimei.framework.auth.AlimeiAuthLifecycleListener;
import com.alibaba.alimei.framework.auth.AlimeiAuthStore;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.framework.eventcenter.EventCenter;
import com.alibaba.alimei.framework.utils.SDKCrashLogger;
import com.alibaba.alimei.framework.utils.encrypt.AbstractEncrypt;
import com.alibaba.alimei.framework.utils.encrypt.Encrypt;
import com.alibaba.alimei.framework.utils.log.AbstractFileLogger;
import com.alibaba.alimei.framework.utils.log.FileLogger;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;

import java.util.ArrayList;

public class AlimeiFramework {
    private static Context sAppContext = null;
    private static AlimeiAuthStore mAuthStore = null;
    private static AlimeiAuthLifecycleListener sAuthLife = null;
    private static ApiFactory sFactory;
    /**
     * Guards initialize against running twice and decides whether bundles are queued locally or
     * handed to FrameworkConfiguration.
     */
    private static boolean isInitialize = false;
    private static Handler sUIHandler;
    /**
     * Holds bundles added before initialize; it is emptied once they are passed on.
     */
    private static ArrayList<FrameworkBundle> bundles = new ArrayList<>(2);

    public static final Handler getUIHandler() {
        return sUIHandler;
    }

    public static final Context getAppContext() {
        return sAppContext;
    }

    /**
     * Later calls do nothing until uninitialize resets the flag. The application context replaces
     * the given context, and FrameworkConfiguration is set up before the REST API because the REST
     * API is handed its instance.
     */
    public static final synchronized void initialize(Context appContext, SDKInvoker invoker, Handler uiHandler) {
        if (!isInitialize) {
            sAppContext = appContext.getApplicationContext();
            sUIHandler = uiHandler;
            FrameworkConfiguration.initialized(sAppContext, invoker);
            sFactory = ApiFactory.getInstance();
            mAuthStore = new AlimeiAuthStore();
            sAuthLife = new AlimeiAuthLifecycleListener();
            AlimeiResfulApi.initialize(sAppContext, FrameworkConfiguration.getInstance(), mAuthStore, sAuthLife);
            // bundles added before initialization are registered now
            for (FrameworkBundle bundle : bundles) {
                FrameworkConfiguration.getInstance().addBundle(bundle);
            }
            bundles.clear();
            // The flag is set only after queued bundles are flushed; because both methods are
            // synchronized on the class, addBundle cannot slip a bundle into the list in between.
            isInitialize = true;
        }
    }

    public static final synchronized void setFileLogger(Class<? extends AbstractFileLogger> fileLoggerType, Class<? extends AbstractFileLogger> crashInfoTemType) {
        FileLogger.serviceType = fileLoggerType;
        SDKCrashLogger.serviceType = crashInfoTemType;
    }

    public static final synchronized void setEncrypt(Class<? extends AbstractEncrypt> encryptClass) {
        Encrypt.setEncryType(encryptClass);
    }

    /**
     * Only the factory, the context and the flag are reset; the auth store, UI handler and
     * lifecycle listener keep their values until the next initialize replaces them.
     */
    public static final synchronized void uninitialize() {
        if (sFactory != null) {
            sFactory.reset();
            sFactory = null;
        }
        sAppContext = null;
        isInitialize = false;
    }

    public static SDKInvoker getInvoker() {
        return FrameworkConfiguration.getInstance().getSDKInvoker();
    }

    public static AlimeiAuthStore getAuthStore() {
        return mAuthStore;
    }

    /**
     * Needs sFactory, which is null before initialize and after uninitialize; the factory is asked
     * for the AccountApiImpl class with a null first argument.
     */
    public static AccountApi getAccountApi() {
        return sFactory.getApiInstance(null, AccountApiImpl.class);
    }

    public static ApiFactory getApiFactory() {
        return sFactory;
    }

    /**
     * Throws IllegalStateException when no app context is set, which is the case before initialize
     * and after uninitialize.
     */
    public static EventCenter getEventCenter() {
        if (sAppContext != null) {
            return InternalEventCenter.getInstance(sAppContext);
        }
        throw new IllegalStateException("AlimeiApi not initialize!!!");
    }

    public static void registerContentObserver(Class<? extends DataGroupModel> groupModelClass, AlimeiContentObserver observer) {
        FrameworkDatasourceCenter.getInstance().registerContentObserver(groupModelClass, observer);
    }

    public static void unregisterContentObserver(Class<? extends DataGroupModel> groupModelClass, AlimeiContentObserver observer) {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(groupModelClass, observer);
    }

    public static synchronized void addBundle(FrameworkBundle bundle) {
        if (isInitialize) {
            FrameworkConfiguration.getInstance().addBundle(bundle);
        } else {
            bundles.add(bundle);
        }
    }

    /**
     * Before initialization this only drops the bundle from the pending queue; removing a bundle
     * that is not there has no effect.
     */
    public static synchronized void releaseBundle(FrameworkBundle bundle) {
        if (isInitialize) {
            FrameworkConfiguration.getInstance().releaseBundle(bundle);
        } else {
            bundles.remove(bundle);
        }
    }
}
