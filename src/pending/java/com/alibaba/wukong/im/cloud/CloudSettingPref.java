/*
 * Keeps cloud settings on the device as JSON strings in a SharedPreferences file per user, and
 * announces changes through the event poster. Writers serialise each setting with toJson and store
 * it under the module name joined to the key. Readers load that string and rebuild a
 * CloudSettingImpl with fromJson. Every access goes through getPreferences, which opens and caches
 * the file only once IMContext reports a non-zero uid; until then each method returns its empty
 * result. A version number is kept in the same file.
 */
package com.alibaba.wukong.im.cloud;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.im.CloudSetting;
import com.alibaba.wukong.im.CloudSettingImpl;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.SdkVersion;
import com.alibaba.wukong.im.base.IMService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class CloudSettingPref {
    @Inject
    @Named
    protected Context mContext;
    @Inject
    protected IMContext mIMContext;

    /**
     * Stays null while no user is signed in, so getPreferences tries to open the file again on
     * every call until a uid is available.
     */
    private SharedPreferences cachedPreferences;
    /**
     * Returns false without writing when the file is unavailable or either part of the name is
     * empty. A true result only means the edit was handed to commitEditor.
     */
    private boolean putSetting(String moduleName, String key, String value) {
        SharedPreferences settingPref = getPreferences();
        if (settingPref == null) {
            Log.d("CloudSettingPref", "cloudSettingPref is invalid");
            return false;
        }

        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d("CloudSettingPref", "param error: key is null");
            return false;
        } else {
            // The storage key is a plain concatenation with no separator: module "chat" and key
            // "mute" give "chatmute". Every reader builds the key the same way.
            String cacheKey = moduleName + key;
            SharedPreferences.Editor editor = settingPref.edit();
            editor.putString(cacheKey, value);
            commitEditor(editor);

            return true;
        }
    }

    private String getSettingValue(String moduleName, String key) {
        SharedPreferences settingPref = getPreferences();
        if (settingPref == null) {
            Log.d("CloudSettingPref", "cloudSettingPref is invalid");
            return "";
        }

        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d("CloudSettingPref", "param error: key is null");
            return "";
        } else {
            String cacheKey = moduleName + key;
            return settingPref.getString(cacheKey, "");
        }
    }

    /**
     * A null setting, or one that toJson cannot serialise, gives false and nothing is stored or
     * posted. Otherwise the setting is written, listeners are notified and true is returned; the
     * result of putSetting is not consulted.
     */
    public boolean mergeSetting(CloudSetting cloudSetting) {
        boolean ret = false;
        String value = toJson(cloudSetting);
        if (!TextUtils.isEmpty(value)) {
            putSetting(cloudSetting.getModuleName(), cloudSetting.getKey(), value);

            IMService.getInstance().getCloudSettingEventPoster().notifySettingChanged(cloudSetting);

            ret = true;
        }

        return ret;
    }

    /**
     * Stores each entry that serialises and skips the rest without notice, then sends one
     * notification with the whole list as given. Returns false only for a null or empty list.
     */
    public boolean bulkMerge(ArrayList<CloudSetting> cloudSettings) {
        if (cloudSettings == null || cloudSettings.isEmpty()) {
            Log.d("CloudSettingPref", "bulkMerge cloudSetting is empty");
            return false;
        }

        for (CloudSetting cloudSetting : cloudSettings) {
            String value = toJson(cloudSetting);
            if (!TextUtils.isEmpty(value)) {
                putSetting(cloudSetting.getModuleName(), cloudSetting.getKey(), value);
            }
        }

        IMService.getInstance().getCloudSettingEventPoster().notifySettingsChanged(cloudSettings);

        return true;
    }

    /**
     * Builds a JSON object with module, key, value and the numeric effectScope. Returns null for a
     * null setting or when put throws.
     */
    private String toJson(CloudSetting cloudSetting) {
        if (cloudSetting != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("module", cloudSetting.getModuleName());
                json.put("key", cloudSetting.getKey());
                json.put("value", cloudSetting.getValue());
                json.put("effectScope", cloudSetting.getEffectScope().toValue());

                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null for empty arguments, for a missing entry, or for a stored string that does not
     * parse.
     */
    public CloudSetting getSetting(String moduleName, String key) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d("CloudSettingPref", "param error: key is null");
            return null;
        } else {
            return fromJson(getSettingValue(moduleName, key));
        }
    }

    /**
     * Needs all four fields, so a record that lacks one or has a non-numeric effectScope throws
     * JSONException and gives null. The version is not part of the stored record.
     */
    private CloudSettingImpl fromJson(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                String moduleName = json.getString("module");
                String key = json.getString("key");
                String settingValue = json.getString("value");

                CloudSettingImpl cloudSetting = new CloudSettingImpl();
                cloudSetting.moduleName = moduleName;
                cloudSetting.key = key;
                cloudSetting.mValue = settingValue;
                cloudSetting.effectScope = CloudSetting.EffectScopeType.fromValue(json.getInt("effectScope"));

                return cloudSetting;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * moduleNames[i] pairs with keys[i]. Returns null when the lengths differ or the file is
     * unavailable. Pairs with an empty part, and entries that are missing or do not parse, are
     * dropped, so the list can be shorter than the input and its positions need not match the
     * arrays.
     */
    public List<CloudSetting> getSettings(String[] moduleNames, String[] keys) {
        if (moduleNames == null || keys == null || moduleNames.length != keys.length) {
            return null;
        }

        SharedPreferences settingPref = getPreferences();
        if (settingPref == null) {
            Log.d("CloudSettingPref", "cloudSettingPref is invalid");
            return null;
        }

        List<CloudSetting> cloudSettings = new ArrayList<CloudSetting>();
        for (int i = 0; i < moduleNames.length; i++) {
            if (!TextUtils.isEmpty(moduleNames[i]) && !TextUtils.isEmpty(keys[i])) {
                String cacheKey = moduleNames[i] + keys[i];
                String value = settingPref.getString(cacheKey, null);
                CloudSetting cloudSetting = fromJson(value);
                if (cloudSetting != null) {
                    cloudSettings.add(cloudSetting);
                }
            }
        }

        return cloudSettings;
    }

    /**
     * Stored under a fixed key in the same per-user file as the settings.
     */
    public boolean saveVersion(long version){
        SharedPreferences settingPref = getPreferences();
        if (settingPref == null) {
            Log.d("CloudSettingPref", "cloudSettingPref is invalid");
            return false;
        }

        SharedPreferences.Editor edit = settingPref.edit();
        edit.putLong("wk_im_cloud_ver", version);
        commitEditor(edit);
        return true;
    }

    public long getVersion() {
        SharedPreferences settingPref = getPreferences();
        if (settingPref == null) {
            Log.d("CloudSettingPref", "cloudSettingPref is invalid");
            return 0;
        }

        return settingPref.getLong("wk_im_cloud_ver", 0);
    }

    private SharedPreferences getPreferences() {
        return cachedPreferences != null ? cachedPreferences : initPreferences();
    }

    /**
     * apply writes asynchronously and exists from API 9, which is why the method carries
     * TargetApi(9). Older devices fall back to the synchronous commit, and its result is
     * discarded.
     */
    @TargetApi(9)
    public void commitEditor(SharedPreferences.Editor editor) {
        if (SdkVersion.isAtLeast(9)) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * With uid 42 and domain "d" the file is "wk_im_cloud_42@d". A zero uid sets the cache back to
     * null, so a later call tries again.
     */
    public synchronized SharedPreferences initPreferences() {
        long uid = mIMContext.getUid();
        if (uid != 0) {
            // one preference file per signed-in user and domain
            String prefName = "wk_im_cloud_" + uid + "@" + mIMContext.getDomain();
            cachedPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } else {
            cachedPreferences = null;
        }

        return cachedPreferences;
    }
}
