package com.alibaba.alimei.view;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.exception.SdkException;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.ui.library.adapter.AuditType;
import com.alibaba.alimei.ui.library.biz.MailMenuView;

/**
 * The drawer menu of the middle mail list: the app's account and folder menu, told which account
 * and folder to show and reporting choices to one EmailMenuListener.
 */
public class EmailMenuView extends MailMenuView {

    public EmailMenuView(Context context) {
        super(context);
    }

    public void setEmailMenuListener(final EmailMenuListener listener) {
        setOnMailMenuListener(listener == null ? null : new MailMenuListener() {
            @Override
            public void onViewClick(View view) {
            }

            @Override
            public void onFolderLoaded(AuditType auditType) {
            }

            @Override
            public void onFolderLoadError(AlimeiSdkException e) {
                listener.onLoadError2(e);
            }

            @Override
            public void onUserInfoChanged(String account) {
            }

            @Override
            public void onAccountSelected(UserAccountModel account) {
                listener.onAccountSelected(account);
            }

            @Override
            public void onFolderSelected(AbsBaseModel model) {
                listener.onFolderSelected(model);
            }
        });
    }

    /** Shows the current account again. */
    public void refresh() {
        refreshAccount();
    }

    /** Loads the account's folders; the given folder (when there is one) is shown as selected. */
    public void loadFolders(boolean force, String accountName, AbsBaseModel current) {
        setFolderAccountName(accountName);
        if (current != null) {
            setCurrentFolder(current);
        }
    }

    /** Asks for the folders' unread counts again by reloading the current account. */
    public void queryFolderMsgCount() {
        refreshAccount();
    }

    /** Shows the given folder or label as the selected one. */
    public void setCurrentSelect(AbsBaseModel model) {
        setCurrentFolder(model);
    }

    public void destroy() {
        release();
    }

    public interface EmailMenuListener {
        void onFolderSelected(AbsBaseModel folder);

        void onAccountSelected(UserAccountModel account);

        void onLoginRequested();

        void onLoadError2(SdkException exception);
    }
}
