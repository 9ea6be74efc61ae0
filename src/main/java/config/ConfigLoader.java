/*
 * Loads the bundled common configuration once and keeps it in a single shared loader. getInstance
 * builds the loader on its first call, and the constructor reads the raw JSON resource into
 * config. getConfig then returns that parsed CommonConfigList, or null if nothing could be read.
 */
package config;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.alimei.ui.library.imap.model.CommonConfigList;
import com.alibaba.cloudmail.R;

import app.util2.IoUtils;
import app.util4.GsonProvider;

import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader {

    Application application;
    public static ConfigLoader instance;

    /**
     * config is still null on a new instance, so construction always loads.
     */
    private ConfigLoader(Application application) {
        this.application = application;
        if (config == null) {
            loadConfig();
        }
    }

    /**
     * Later calls return the existing loader and ignore their Application argument.
     */
    public static ConfigLoader getInstance(Application application) {
        if (instance == null) {
            instance = new ConfigLoader(application);
        }
        return instance;
    }


    public CommonConfigList config;


    /**
     * An empty resource leaves config unchanged, and an IOException is printed rather than thrown,
     * so callers must cope with a null config.
     */
    public void loadConfig() {
        try {
            InputStream inputStream = application.getResources().openRawResource(R.raw.alm_common_config);
            if (inputStream == null) {
                return;
            }

            String result = IoUtils.readStreamToString(inputStream);
            IoUtils.closeQuietly(inputStream);

            if (!TextUtils.isEmpty(result)) {
                config = GsonProvider.getGson().fromJson(result, CommonConfigList.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    public CommonConfigList getConfig() {
        return config;
    }
}
