/*
 * Callback contract for account lifecycle events: an account updated with a modified flag, removed
 * (given as a String), or loaded.
 */
package app.mail.api;

import com.alibaba.alimei.framework.model.UserAccountModel;

public interface AccountListener2 {
    void onAccountUpdated(UserAccountModel account, boolean modified);

    void onAccountRemoved(String account);

    void onAccountLoaded(UserAccountModel account);
}
