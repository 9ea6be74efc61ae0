/*
 * Looks up the AccountTypeHandler that ProviderRegistry holds for the SDK's configured mail type
 * and exposes that handler's ValueSource.
 */
package com.alibaba.alimei.ui.library.utils;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.alimei.ui.library.AccountTypeHandler;
import com.alibaba.alimei.ui.library.ProviderRegistry;
import com.alibaba.alimei.ui.library.config.ValueSource;

public class MailConfigHelper {

    /**
     * Resolves the handler anew on every call, so a changed mail type shows up at the next read.
     */
    public static ValueSource getConfig() {
        return getMailTypeConfig().getConfig();
    }

    public static AccountTypeHandler getMailTypeConfig() {
        return ProviderRegistry.getProvider(AliMailSDK.getMailConfig().getMailType());
    }
}
