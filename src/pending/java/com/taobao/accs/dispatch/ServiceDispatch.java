/*
 * Delivers intents to Service classes in this process on the main thread. getInstance lazily
 * builds one dispatcher whose constructor sets up a static cache of Service instances keyed by
 * class name and a reflective handle to ContextWrapper.attachBaseContext. Each dispatch creates
 * and attaches a Service the first time its class is seen, then calls onStartCommand, falling back
 * to IntentDispatch when anything throws.
 */
package com.taobao.accs.dispatch;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.taobao.accs.IServiceDispatch;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.utl.ALog;
import com.taobao.aranger.a_2;
import com.taobao.aranger.d.f;

import java.lang.reflect.Method;
import java.util.HashMap;

@Keep
public class ServiceDispatch implements IServiceDispatch {

    public static final String TAG = "ServiceDispatch";

    /**
     * Volatile together with the double-checked lock in getInstance, so only one instance is built
     * and no thread sees it half-built.
     */
    private static volatile ServiceDispatch mInstance;
    private static HashMap<String, Service> serviceHashMap;
    private final static Handler handler = new Handler(Looper.getMainLooper());

    private static Method attachBaseContextMethod;

    @Keep
    public static ServiceDispatch getInstance() {
        if (mInstance == null) {
            synchronized (ServiceDispatch.class) {
                if (mInstance == null) {
                    mInstance = new ServiceDispatch();
                }
            }
        }
        return mInstance;
    }

    /**
     * Service 单例map
     */
    private ServiceDispatch() {
        try {
            serviceHashMap = new HashMap<>();
            attachBaseContextMethod = f.a(ContextWrapper.class, "attachBaseContext", Context.class);
            attachBaseContextMethod.setAccessible(true);
        } catch (Exception e) {
            // A failure is only logged and leaves attachBaseContextMethod null, so dispatches of
            // uncached classes then throw in run and take the fallback.
            ALog.e(TAG, "ServiceDispatch init error", e, new Object[0]);
        }
    }

    /**
     * 收到消息之后，分发给具体的Service进行处理
     * @param intent
     */
    @Override
    public void dispatchIntentToService(final Intent intent) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    ALog.e(TAG, "dispatchIntentToService service: ", intent.getComponent().getClassName());
                    ComponentName componentName = intent.getComponent();
                    Service serviceObj;
                    if (serviceHashMap.containsKey(componentName.getClassName())) {
                        serviceObj = serviceHashMap.get(componentName.getClassName());
                    } else {
                        // The instance is cached before onCreate runs, so an exception from
                        // onCreate leaves it cached and later intents skip onCreate.
                        serviceObj = (Service) Class.forName(componentName.getClassName()).newInstance();
                        attachBaseContextMethod.invoke(serviceObj, a_2.a());
                        serviceHashMap.put(componentName.getClassName(), serviceObj);
                        serviceObj.onCreate();
                    }
                    serviceObj.onStartCommand(intent, 0, 0);
                } catch (Exception e) {
                    ALog.e(TAG, "dispatchIntentToService error ", e, new Object[0]);
                    // The extra is set to false before the intent goes to IntentDispatch; a null
                    // component also ends up here.
                    intent.putExtra("aranger_dispatch_enable", false);
                    IntentDispatch.dispatchIntent(GlobalClientInfo.getContext(), intent);
                }
            }
        });

    }
}
