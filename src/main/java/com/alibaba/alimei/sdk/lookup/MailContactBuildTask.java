/*
 * Resolves an account by name from the data store, then runs MailContactService.LookupRunnable for
 * it on the task's own thread.
 */
package com.alibaba.alimei.sdk.lookup;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;

import app.account.api.FrameworkFacade;

public class MailContactBuildTask extends AbsTask {

    private static final String TAG = "MailContactBuildTask";

    private String mAccountName;

    public MailContactBuildTask(String mAccountName) {
        this.mAccountName = mAccountName;
    }

    @Override
    protected boolean execute() {

        // Every exit returns true, including an empty name, a missing context or an unknown
        // account, so those cases end the task like a success without any lookup.
        if(TextUtils.isEmpty(mAccountName)) {
            return true;
        }

        Context context = FrameworkFacade.getContext();

        if(context == null) {
            return true;
        }

        UserAccountModel account = FrameworkFacade.getDataStore().queryAccount(mAccountName);

        if(account == null) {
            return true;
        }

        // run() is called directly rather than on a new thread, so execute returns only after the
        // lookup finishes.
        new MailContactService.LookupRunnable(context, account.getId(), mAccountName).run();

        return true;
    }

    @Override
    protected String getTaskName() {
        return TAG;
    }
}
