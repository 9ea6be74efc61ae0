/*
 * Provides one lazily created, process-wide OkHttp base client and hands out per-call copies of
 * it. The base is built from the configuration's client when one is set, otherwise from a fresh
 * builder, and always gets the OKHttpDns resolver and the NetworkEventListener factory. One getter
 * adds a configurable connect timeout and 60-second read and write timeouts; the other returns the
 * base settings unchanged.
 */
package com.alibaba.alimei.restfulapi.spi.okhttp.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory;
import com.alibaba.alimei.restfulapi.spi.okhttp.dns.OKHttpDns;
import com.alibaba.alimei.restfulapi.spi.okhttp.listener.NetworkEventListener;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DefaultOKHttpFactory implements OKHttpFactory {
    private static transient IpChange $ipChange;
    public static final long CONNNECTION_TIME_OUT = 4L;
    public static final long OPT_CONNECTION_TIME_OUT = 12L;
    private static final long SO_TIME_OUT = 60L;
    private static final String TAG = "DefaultOKHttpFactory";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed instance to another thread.
     */
    private static volatile DefaultOKHttpFactory sInstance;
    private OkHttpClient mOKHttpClient;

    private DefaultOKHttpFactory() {
        OkHttpClient extOkHttpClient = AlimeiResfulApi.getConfiguration().getOkHttpClient();
        OkHttpClient.Builder builder;
        // A client supplied by the configuration keeps its own settings, but the DNS and listener
        // factory set below replace any it had.
        if (extOkHttpClient != null) {
            builder = extOkHttpClient.newBuilder();
        } else {
            builder = new OkHttpClient.Builder();
        }
        builder.dns(OKHttpDns.instance);
        builder.eventListenerFactory(NetworkEventListener.Companion.getFACTORY());
        mOKHttpClient = builder.build();
    }

    public static DefaultOKHttpFactory getInstance() {
        IpChange ipChange = $ipChange;
        // When the runtime accepts $ipChange for this key, the call is routed through ipc$dispatch
        // and the normal body is skipped.
        if (AndroidInstantRuntime.support(ipChange, "-98684561")) {
            return (DefaultOKHttpFactory) ipChange.ipc$dispatch("-98684561", new Object[0]);
        }
        if (sInstance == null) {
            synchronized (DefaultOKHttpFactory.class) {
                if (sInstance == null) {
                    sInstance = new DefaultOKHttpFactory();
                }
            }
        }
        return sInstance;
    }

    @Override // com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory
    public OkHttpClient getOKHttpClient() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1833714071")) {
            return (OkHttpClient) ipChange.ipc$dispatch("-1833714071", new Object[]{this});
        }
        // Builds a new client on each call and leaves the shared base untouched.
        OkHttpClient.Builder builder = mOKHttpClient.newBuilder();
        // The connect timeout is read from ARFGrayUtils on every call, so later calls may get a
        // different value.
        builder.connectTimeout(ARFGrayUtils.getConnectionTime(), TimeUnit.SECONDS);
        builder.readTimeout(SO_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(SO_TIME_OUT, TimeUnit.SECONDS);
        return builder.build();
    }

    @Override // com.alibaba.alimei.restfulapi.spi.okhttp.OKHttpFactory
    public OkHttpClient getOKHttpClientWithoutTimeout() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "717331714")) {
            return (OkHttpClient) ipChange.ipc$dispatch("717331714", new Object[]{this});
        }
        // No timeouts are set, so the base client's own timeouts apply, or OkHttp's defaults if
        // none were configured.
        return mOKHttpClient.newBuilder().build();
    }
}
