/*
 * Resolves keys to values held in the security guard's dynamic data store, acting as a
 * KeyResolver. The constructor obtains the store component once. If that fails the component stays
 * null, and every later lookup returns the key unchanged.
 */
package com.alibaba.alimei.lanucher;

import android.content.Context;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdatastore.IDynamicDataStoreComponent;

import app.account.api.KeyResolver;
import app.log4.Logger2;

public class SecureDataStore implements KeyResolver {
    // Hot-patch dispatch hook, assigned by the runtime
    private static transient IpChange $ipChange;
    private IDynamicDataStoreComponent ddsComp = null;

    public SecureDataStore(Context context) {
        // Any Throwable here, errors included, is logged and leaves ddsComp null instead of
        // failing construction.
        try {
            this.ddsComp = SecurityGuardManager.getInstance(context).getDynamicDataStoreComp();
        } catch (Throwable e) {
            e.fillInStackTrace();
            Logger2.error("AliMailSafeStore", "SecurityGuardManager getInstance error", e);
            this.ddsComp = null;
        }

    }

    // Falls back to the key itself when no stored value is found
    @Override
    public String get(String key) {
        if (AndroidInstantRuntime.support($ipChange, "70347491")) {
            return (String)$ipChange.ipc$dispatch("70347491", new Object[]{this, key});
        } else {
            try {
                // A null component, a null or empty stored value, or an Exception from getString
                // all reach the final return of the key. Only a non-empty stored value is returned
                // as found.
                if (this.ddsComp != null) {
                    String value = this.ddsComp.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }
                } else {
                    Logger2.verbose("AliMailSafeStore", "SecurityGuardManager get error for ddsComp is null");
                }
            } catch (Exception e) {
                Logger2.error("AliMailSafeStore", "SecurityGuardManager get error", e);
            }

            return key;
        }
    }
}
