/*
 * Opens the mail list screen for one account by hosting the home fragment. onCreate requires an
 * account id extra and then passes a copy of all intent extras to the fragment as its arguments.
 * When the id is missing, it shows a toast and returns without setting a layout, leaving the
 * activity open but empty.
 */
package com.alibaba.alimei.ui.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alimei.ui.library.LayoutIds2;
import com.alibaba.alimei.ui.library.ResourceIds;
import com.alibaba.alimei.ui.library.UiResourceIds;
import com.alibaba.alimei.ui.library.fragment.AliMailHomeFragment;
import com.alibaba.mail.base.activity.base.BaseActivity;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.util2.ToastUtils2;

/**
 * 邮件列表窗口
 */
public class MailHomeActivity extends BaseActivity {
    private static transient IpChange $ipChange;
    private AliMailHomeFragment homeFragment;
    private String accountId;

    /**
     * Stores the account id extra in accountId and reports whether it is non-empty; both null and
     * "" fail.
     */
    private boolean readAccountId(){
        
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"-634361976")){

            return (Boolean) ipChange.ipc$dispatch("-634361976",new Object[]{this});
        }
        Intent intent = getIntent();
        this.accountId = intent.getStringExtra("extra_account_id");
        return  !TextUtils.isEmpty(accountId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange,"1338074622")){
            ipChange.ipc$dispatch("1338074622",new Object[]{this,savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        if (!readAccountId()){
            ToastUtils2.showShortToast(this, UiResourceIds.accountIdMissingTip);
            return;
        }

        setContentView(LayoutIds2.activityMailHome);

        homeFragment = new AliMailHomeFragment();
        Bundle arguments = new Bundle();
        // Copies every extra, including the account id, so the fragment receives the same inputs
        // the activity was launched with.
        arguments.putAll(getIntent().getExtras());
        homeFragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .replace(ResourceIds.homeFragmentContainer,homeFragment)
                .commitAllowingStateLoss();
    }
}
