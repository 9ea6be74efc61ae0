/*
 * Declares an activity whose own body only runs the base onCreate, after the same $ipChange
 * forwarding check the other activities use; it sets no layout and reads no extras.
 */
package com.alibaba.alimei.ui.library.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class MailAccountSwitchActivity extends BaseActivity {
    private static transient IpChange $ipChange;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1819310090")) {
            change.ipc$dispatch("-1819310090", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
    }
}
