/*
 * Looks up values written by an older SDK in two places: first Security Guard's dynamic data
 * store, then a private SharedPreferences file whose entries may be encrypted with Security
 * Guard's dynamic encrypt. getSecurityValue falls back to the preferences only when the store has
 * nothing, and removeSecurityValue deletes the key from both so it cannot resurface through the
 * fallback.
 */
package com.obravex.alilang.login.session.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

import logging.LogHelper;

/**
 * 用来读取旧版本 SDK 的数据
 *
 */
public class OldDataReader {
    private static final String LOG_TAG = LogHelper.tag(OldDataReader.class);
    private static final String SHARED_PREFERENCES_NAME = "TMP_SP_NAME";

    private final IDynamicDataEncryptComponent mDdeComp;
    private final IDynamicDataStoreComponent mDdsComp;
    private final SharedPreferences mPreferences;

    OldDataReader(Context context) {
        // Each missing Security Guard piece fails construction with IllegalStateException rather
        // than leaving a null field to fail later.
        SecurityGuardManager manager = SecurityGuardManager.getInstance(context);
        if (manager == null) {
            throw new IllegalStateException("Failed to get SecurityGuardManager");
        }

        mDdsComp = manager.getDynamicDataStoreComp();
        if (mDdsComp == null) {
            throw new IllegalStateException("Failed to get DynamicDataStoreComp");
        }

        mDdeComp = manager.getDynamicDataEncryptComp();
        if (mDdeComp == null) {
            throw new IllegalStateException("Failed to get DynamicDataEncrypt");
        }
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getSecurityValueBack(String key) {
        try {
            String value = mPreferences.getString(key, null);
            // Nothing stored: returns null or the empty string as found.
            if (TextUtils.isEmpty(value)) {
                return value;
            }

            String decryptedValue = mDdeComp.dynamicDecrypt(value);
            // If decryption gives nothing, the stored string is treated as plain text and returned
            // as is.
            if (TextUtils.isEmpty(decryptedValue)) {
                return mPreferences.getString(key, null);
            }

            return decryptedValue;
        } catch (Throwable t) {
            // Any failure, including one from the decrypt call, also falls back to the raw stored
            // string.
            LogHelper.error(LOG_TAG, "Failed to getSecurityValueBack", t);
            return mPreferences.getString(key, null);
        }
    }

    private void removeSecurityValueBack(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public String getSecurityValue(String key) {
        final String value = this.mDdsComp.getString(key);
        if (TextUtils.isEmpty(value)) {
            return this.getSecurityValueBack(key);
        }
        return value;
    }

    public void removeSecurityValue(String key) {
        this.mDdsComp.removeString(key);
        this.removeSecurityValueBack(key);
    }
}
