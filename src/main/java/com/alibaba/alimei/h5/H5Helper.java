package com.alibaba.alimei.h5;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.sdk.model.h5.H5Model;
import com.alibaba.alimei.sdk.threadpool.ThreadPoolManager;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.alipay.android.nebulaapp.H5Item;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenter;
import com.alipay.mobile.nebula.appcenter.api.NBAppCenterListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Helper {

    /**
     * Looks up each model's app id in the app center and stores the returned item in that model's
     * extendObj, then passes the same list to the listener on the main thread. Nothing happens
     * when listener is null or the list is null or empty. A null response (the app center's answer
     * to a failed or malformed reply) or a response without a readable app list goes to the
     * listener's onException (RpcServerResultError).
     */
    public static void requestAppList(List<H5Model> h5Models, final SDKListener<List<H5Model>> listener) {
        if (listener != null && h5Models != null && h5Models.size() > 0) {
            // Models with an empty appId are left out of the request. With duplicate ids, both ids
            // are sent but the map keeps only the last model.
            final ArrayList appIdList = new ArrayList();
            final HashMap h5Map = new HashMap();
            Iterator iterator = h5Models.iterator();

            while(iterator.hasNext()) {
                H5Model model = (H5Model)iterator.next();
                if (!TextUtils.isEmpty(model.appId)) {
                    appIdList.add(model.appId);
                    h5Map.put(model.appId, model);
                }
            }

            if (appIdList.size() > 0) {
                Runnable task = new Runnable() {
                    public void run() {
                        String response = NBAppCenter.getInstance().requestUpdateApp(appIdList, (NBAppCenterListener) null);
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getString throws JSONException when "appList" is absent, so the
                                // catch below is reached and the listener gets onException.
                                String appList = jsonObj.getString("appList");
                                Gson gson = new Gson();
                                List<H5Item> h5Items = (List)gson.fromJson(appList, (new TypeToken<List<H5Item>>() {
                                }).getType());
                                // attach each returned app item to the model with the same app id
                                if (h5Items != null && h5Items.size() > 0) {
                                    Iterator iterator = h5Items.iterator();

                                    while(iterator.hasNext()) {
                                        H5Item h5Item = (H5Item)iterator.next();
                                        String appId = h5Item.nbl_id;
                                        // Items whose nbl_id was not requested are ignored. Models
                                        // with no matching item keep whatever extendObj they
                                        // already had.
                                        H5Model h5 = (H5Model)h5Map.get(appId);
                                        if (h5 != null) {
                                            h5.extendObj = h5Item;
                                        }
                                    }
                                }

                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    public void run() {
                                        listener.onSuccess(h5Models);
                                    }
                                });
                            } catch (final JSONException | JsonSyntaxException e) {
                                e.printStackTrace();
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    public void run() {
                                        listener.onException(AlimeiSdkException.buildSdkException(SDKError.RpcServerResultError, e));
                                    }
                                });
                            }
                        } else {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                public void run() {
                                    listener.onException(AlimeiSdkException.buildSdkException(SDKError.RpcServerResultError));
                                }
                            });
                        }

                    }
                };
                ThreadPoolManager.getInstance(ThreadPriority.NORMAL).execute(task);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onSuccess(h5Models);
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        listener.onSuccess(h5Models);
                    }
                });
            }
        }

    }
}
