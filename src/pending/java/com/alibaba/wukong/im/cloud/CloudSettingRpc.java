/*
 * Sends one cloud setting update to the server and reports the result as a CloudSettingImpl.
 * updateSetting first checks the model. It then wraps the caller's callback in a converter that
 * turns the server's Long reply into a setting built from the request model. For one module it
 * also attaches a request filter before dispatching through the service proxy from ServiceFactory.
 */
package com.alibaba.wukong.im.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.idl.im.client.CloudSettingIService;
import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.im.CloudSettingImpl;
import com.alibaba.wukong.im.ConvertingCallback;
import com.alibaba.wukong.im.utils.Utils;
import com.laiwang.idl.client.RequestContext;
import com.laiwang.idl.client.RequestFilter;
import com.laiwang.idl.client.ServiceFactory;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class CloudSettingRpc {
    @Inject
    @Named
    protected Context mContext;

    @Inject
    protected CloudSettingRpc() {
    }

    public void updateSetting(final CloudSettingModel model, Callback<CloudSettingImpl> callback) {
        // Invalid input fails with code 101002 and sends no request; with a null callback the call
        // just returns.
        if (model == null || TextUtils.isEmpty(model.moduleName) || TextUtils.isEmpty(model.key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR: moduleName or key is null");
            }
        } else {
            ConvertingCallback<Long, CloudSettingImpl> converter = new ConvertingCallback(callback) {
                @Override
                public Object convert(Object data) {
                    Long version = (Long) data;
                    return buildSetting(version);
                }

                public CloudSettingImpl buildSetting(Long version) {
                    CloudSettingImpl retSetting = CloudSettingImpl.fromModel(model);
                    if (retSetting != null) {
                        // The returned setting repeats the request model; only the version comes
                        // from the server reply.
                        retSetting.version = Utils.longValue(version);
                    }

                    return retSetting;
                }
            };

            // locale updates carry the client's user agent
            if ("wk_locale".equals(model.moduleName)) {
                converter.addBeforeFiler(new RequestFilter() {
                    @Override
                    public void filter(RequestContext requestContext) {
                        // The filter runs while the request is being built, so the user agent is
                        // read from the injected Context at send time.
                        requestContext.getRequestBuilder().header("ua", WKManager.getUserAgent(mContext));
                    }
                });
            }

            ServiceFactory.get(CloudSettingIService.class).updateCloudSettings(model, converter);
        }
    }
}
