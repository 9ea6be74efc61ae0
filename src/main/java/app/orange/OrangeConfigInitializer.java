/*
 * Initializes the Orange remote config client and subscribes namespaces, once per init stage named
 * by initAt; a repeated stage returns early. Only the application-create stage builds and starts
 * the Orange client. ConfigItems become a namespace-to-key map that the registered Orange callback
 * closes over, so each pushed update reaches the caller with its key and configVersion.
 */
package app.orange;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigInitAt;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ConfigRefresher;
import app.config.ConfigUpdateListener;
import app.config.api.ConfigItem;
import app.log4.Logger2;
import app.util2.AppUtils;
import app.util4.StringUtils2;
import com.alibaba.mail.base.BaseComponent;
import app.account4.AlimeiSdkProxy;

public class OrangeConfigInitializer implements ConfigRefresher {

    /**
     * Stages already handled by refresh, so a repeated stage returns before touching Orange again.
     */
    private List<String> initAtRecords = new ArrayList<>();

    private static void notifyListener(ConfigUpdateListener listener, final String initAt,
            final Map<String, String> configItems, String namespace, Map<String, String> configs) {

        // Missing or empty payloads are dropped, so the listener never sees an update without
        // configs.
        if (configs == null || configs.isEmpty()) {
            return;
        }
        String ver = configs.get("configVersion");
        Logger2.warn("OrangeConfigInitCaller",
                StringUtils2.concatStrings("[init] registerListener orange config update, namespace=", namespace,
                        ", version=", ver));
        if (listener != null) {
            listener.onRemoteUpdate(initAt, configItems.get(namespace), namespace, ver);
        }
    }

    @Override
    public void refresh(String initAt, List<ConfigItem> keys, ConfigUpdateListener listener) {
        if (initAtRecords.contains(initAt)) {
            Logger2.info(StringUtils2.concatStrings("orange config duplicate call init, initAt=", initAt));
            return;
        }
        initAtRecords.add(initAt);
        Logger2.info(StringUtils2.concatStrings("orange config init, initAt ", initAt));
        if (OrangeConfigInitAt.APPLICATION_CREATE.getValue().equals(initAt)) {
            Context context = AlimeiSdkProxy.getContext();

            String version = AppUtils.getVersionName(context);
            if (version == null) {
                version = "";
            }
            // Online environment with the app key from the base service config; a missing version
            // name is sent as an empty string.
            OConfig config = new OConfig.Builder().setAppKey(BaseComponent.getService().getConfig()).setAppVersion(version)
                    .setEnv(OConstant.ENV.ONLINE.ordinal()).setTime(0L).build();

            OrangeConfig.getInstance().init(context, config);
        }

        if (keys == null || keys.isEmpty()) {
            return;
        }

        final Map<String, String> configItems = new HashMap<>();
        for (ConfigItem key : keys) {
            if (key == null || TextUtils.isEmpty(key.value)) {
                continue;
            }

            // Maps namespace (item value) to item key; items sharing a value keep the last key
            // seen.
            configItems.put(key.value, key.key);
        }

        if (configItems.isEmpty()) {
            return;
        }

        String[] tempKeys = new String[] {};
        tempKeys = configItems.keySet().toArray(tempKeys);
        // All collected namespaces are registered in one call, each update routed through
        // notifyListener.
        OrangeConfig.getInstance().registerListener(tempKeys,
                (namespace, configs) -> notifyListener(listener, initAt, configItems, namespace, configs),
                true);
    }
}
