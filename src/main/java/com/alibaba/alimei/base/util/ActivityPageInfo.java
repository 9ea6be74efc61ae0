package com.alibaba.alimei.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.framework.model.UserAccountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Who the user is on the to-do pages: the names a to-do's assignee or creator holds for the
 * signed-in user (the default account's address and its nickname).
 */
public final class ActivityPageInfo {

    private ActivityPageInfo() {
    }

    public static List<String> getProjectNames(Context context) {
        List<String> names = new ArrayList<String>();
        UserAccountModel account = AlimeiBig.getAccountApi().getDefaultUserAccount();
        if (account != null) {
            if (!TextUtils.isEmpty(account.accountName)) {
                names.add(account.accountName);
            }
            if (!TextUtils.isEmpty(account.nickName)) {
                names.add(account.nickName);
            }
        }
        return names;
    }
}
