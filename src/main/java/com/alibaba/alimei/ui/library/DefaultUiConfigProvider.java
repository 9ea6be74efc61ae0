/*
 * Supplies the handler that ProviderRegistry binds to type 100: its config is a new
 * DefaultValueSource and its logout step calls AccountManager.autoLogin.
 */
package com.alibaba.alimei.ui.library;

import android.content.Context;

import com.alibaba.alimei.ui.library.config.ValueSource;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import uiconfig.DefaultValueSource;

public class DefaultUiConfigProvider implements AccountTypeHandler {

    /**
     * When AndroidInstantRuntime.support accepts this field for a method's key, that method hands
     * its arguments to ipc$dispatch and returns that result instead.
     */
    private static transient IpChange $ipChange;

    @Override // com.alibaba.alimei.ui.library.AccountTypeHandler
    public ValueSource getConfig() {
        IpChange ipChange = $ipChange;
        // Each call builds a new DefaultValueSource, so callers never share one instance.
        return (ValueSource) (AndroidInstantRuntime.support(ipChange, "443768430") ? ipChange.ipc$dispatch("443768430", new Object[]{this}) : new DefaultValueSource());
    }

    @Override // com.alibaba.alimei.ui.library.AccountTypeHandler
    public void handleLogout(Context context, String str, String str2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1890309789")) {
            ipChange.ipc$dispatch("1890309789", new Object[]{this, context, str, str2});
            return;
        }
        // context and str2 go unused; str is passed to autoLogin with a null second argument.
        AccountManager.getInstance().autoLogin(str, null);
    }
}
