/*
 * Public entry point for cloud settings. Updates go to the server through CloudSettingRpc on the
 * IMContext executor. A successful reply is merged into the local CloudSettingPref store together
 * with its version, which also notifies listeners. Reads never contact the server: they look up
 * the local store inside a CloudTask. The WK methods map each WKSettingType to a fixed reserved
 * module and key and reuse the same update and query paths, and listener registration is passed on
 * to the event poster.
 */
package com.alibaba.wukong.im.cloud;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.im.CloudSetting;
import com.alibaba.wukong.im.CloudSetting.EffectScopeType;
import com.alibaba.wukong.im.CloudSettingImpl;
import com.alibaba.wukong.im.CloudSettingListener;
import com.alibaba.wukong.im.CloudSettingService;
import com.alibaba.wukong.im.CloudTask;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.base.IMService;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CloudSettingServiceImpl implements CloudSettingService {
    @Inject
    protected IMContext mIMContext;

    @Override
    public void updateString(String moduleName, String key, String value, EffectScopeType effectScope, Callback<CloudSetting> callback) {
        // module names starting with "wk_" are reserved for the SDK's own settings
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)
                || effectScope == null || moduleName.toLowerCase().startsWith("wk_")) {
            // Rejects empty parts, a null scope and any module whose lowercase form starts with
            // "wk_", so "WK_Locale" is refused too. The error goes out through CallbackUtils with
            // code 101002.
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
        } else {
            updateSettingValue(moduleName, key, value, effectScope, callback);
        }
    }

    /**
     * Used by both updateString and updateWKSetting. It does no validation itself, which is how
     * the WK paths can write to reserved modules.
     */
    private void updateSettingValue(final String moduleName, final String key, final String value, final EffectScopeType effectScope, Callback<CloudSetting> callback) {
        new CloudTask<Void, CloudSettingImpl>(callback, true, mIMContext.getExecutor()) {
            @Override
            public void execute(Void param, Callback<CloudSettingImpl> callback) {
                IMService.getInstance().getCloudSettingRpc().updateSetting(buildModel(moduleName, key, value, effectScope), callback);
            }

            @Override
            public CloudTask<Void, CloudSettingImpl>.Result postProcess(CloudTask<Void, CloudSettingImpl>.Result result) {
                // Runs after the RPC. Only a successful, non-null result is stored, and the
                // version is saved only when mergeSetting reports success, so the saved version
                // stays in step with the stored data. The result is passed on unchanged.
                if (result.success && result.data != null && IMService.getInstance().getCloudSettingPref().mergeSetting(result.data)) {
                    IMService.getInstance().getCloudSettingPref().saveVersion(((CloudSettingImpl) result.data).version);
                }
                return result;
            }
        }.start();
    }

    @Override
    public void getString(String moduleName, String key, Callback<String> callback) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
        } else {
            queryString(moduleName, key, callback);
        }
    }

    @Override
    public void getSettings(final String[] moduleNames, final String[] keys, Callback<List<CloudSetting>> callback) {
        if (moduleNames == null || keys == null || moduleNames.length != keys.length) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
        } else {
            // The lookup runs on the IMContext executor. The list may be null when no user is
            // signed in, and otherwise it leaves out pairs that were not found.
            new CloudTask<Void, List<CloudSetting>>(callback, false, mIMContext.getExecutor()) {
                @Override
                public void execute(Void param, Callback<List<CloudSetting>> callback) {
                    callback.onSuccess(IMService.getInstance().getCloudSettingPref().getSettings(moduleNames, keys));
                }
            }.start();
        }
    }

    /**
     * Reads only the local store. A missing or unreadable setting succeeds with null rather than
     * failing, so callers cannot tell an absent setting from one that did not parse.
     */
    private void queryString(final String moduleName, final String key, Callback<String> callback) {
        new CloudTask<Void, String>(callback, false, mIMContext.getExecutor()) {
            @Override
            public void execute(Void param, Callback<String> callback) {
                CloudSetting cloudSetting = IMService.getInstance().getCloudSettingPref().getSetting(moduleName, key);
                if (cloudSetting != null) {
                    callback.onSuccess(cloudSetting.getValue());
                } else {
                    callback.onSuccess(null);
                }
            }
        }.start();
    }

    @Override
    public void updateWKSetting(WKSettingType type, String value, Callback<Void> callback) {
        switch (type) {
            case LOCALE:
                // Locale uses the SERVER scope, and the RPC layer adds the user agent header for
                // this module.
                updateSettingValue("wk_locale", "lang",
                        value, EffectScopeType.SERVER, wrapCallback(callback));
                break;
            case XPN:
                // Any value other than exactly "0", including null or "false", is stored as "1",
                // so the switch is always either "0" or "1".
                String settingValue = "0".equals(value) ? "0" : "1";
                updateSettingValue("wk_xpn", "switch",
                        settingValue, EffectScopeType.ALL, wrapCallback(callback));
                break;
            default:
                CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
                break;
        }
    }

    @Override
    public void getWKSetting(WKSettingType type, Callback<String> callback) {
        switch (type) {
            case LOCALE:
                queryString("wk_locale", "lang", callback);
                break;
            case XPN:
                queryString("wk_xpn", "switch", callback);
                break;
            default:
                CallbackUtils.onException(callback, "101002", "PARAMETER_ERR: ");
                break;
        }
    }

    /**
     * Adapts a Void callback to the CloudSetting callback that the update path expects. Success
     * drops the setting, progress is ignored and exceptions are passed on. A null callback stays
     * null.
     */
    private Callback<CloudSetting> wrapCallback(final Callback<Void> callback) {
        if (callback == null) {
            return null;
        }

        return new Callback<CloudSetting>() {
            @Override
            public void onProgress(CloudSetting data, int progress) {
                handleProgress(data, progress);
            }

            @Override
            public void onSuccess(CloudSetting data) {
                handleSuccess(data);
            }

            public void handleProgress(CloudSetting data, int progress) {
            }

            public void handleSuccess(CloudSetting data) {
                callback.onSuccess(null);
            }

            @Override
            public void onException(String code, String reason) {
                callback.onException(code, reason);
            }
        };
    }

    @Override
    public void addCloudSettingListener(CloudSettingListener listener) {
        IMService.getInstance().getCloudSettingEventPoster().addListener(listener);
    }

    @Override
    public void removeCloudSettingListener(CloudSettingListener listener) {
        IMService.getInstance().getCloudSettingEventPoster().removeListener(listener);
    }

    private CloudSettingModel buildModel(String moduleName, String key, String settingValue, EffectScopeType effectScope){
        CloudSettingModel model = new CloudSettingModel();
        // Domain and uid are read from IMContext when the task executes, so the update targets
        // whoever is signed in at that moment.
        model.domainId = mIMContext.getDomain();
        model.openId = mIMContext.getUid();
        model.moduleName = moduleName;
        model.key = key;
        model.settingValue = settingValue;
        // A null scope maps to UNKNOWN's value, though updateString rejects null and
        // updateWKSetting always passes a scope.
        model.effectScope = effectScope == null ? EffectScopeType.UNKNOWN.toValue() : effectScope.toValue();

        return model;
    }
}
