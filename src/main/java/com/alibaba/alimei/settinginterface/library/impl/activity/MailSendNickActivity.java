/*
 * Hosts the sender nickname settings fragment in a full-screen container and forwards slide checks
 * and activity results to it. onCreate looks for a fragment under a fixed tag. If none exists, it
 * adds a new MailSendNickFragment and records it. If one exists and is a BaseFragment, as after
 * recreation, it reuses that one. When the found fragment is some other type, currentFragment
 * stays null, so canSlide falls back to the base activity and only the base activity handles
 * results.
 */
package com.alibaba.alimei.settinginterface.library.impl.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.settinginterface.library.impl.fragment.MailSendNickFragment;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.res2.LayoutIds;
import app.res2.ViewIds;

public class MailSendNickActivity extends BaseSettingActivity {
    // Instant-run patch hook
    private static transient IpChange $ipChange;

    /**
     * Null until onCreate assigns it, and it stays null when the tagged fragment is not a
     * BaseFragment.
     */
    private BaseFragment currentFragment;

    @Override
    public boolean canSlide(float x, float y){
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-463232695")) {
            return ((Boolean)ipChange.ipc$dispatch("-463232695", new Object[]{this, Float.valueOf(x), Float.valueOf(y)})).booleanValue();
        }
        // currentFragment is assigned in onCreate, either to a new fragment or to the restored
        // one. While it is null, the base activity decides.
        if (currentFragment != null){
            return currentFragment.canSlide(x,y);
        }
        return super.canSlide(x,y);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1087517288")) {
            ipChange.ipc$dispatch("-1087517288", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        // The base activity handles the result before the fragment receives the same codes and
        // data.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment currentFragment2 = this.currentFragment;
        if (currentFragment2 != null) {
            currentFragment2.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1398374743")) {
            ipChange.ipc$dispatch("-1398374743", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragmentContainerActivity);
        // Reusing a tagged fragment avoids adding a second copy on top of one restored by the
        // fragment manager.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("MailSendNickActivity");
        if (existing == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            MailSendNickFragment f = new MailSendNickFragment();
            // Assigned before commit, so delegation reaches the fragment even while the
            // transaction is still pending.
            this.currentFragment = f;
            transaction.add(ViewIds.fragmentContainer, f, "MailSendNickActivity");
            transaction.commit();
        } else if (existing instanceof BaseFragment) {
            this.currentFragment = (BaseFragment) existing;
        }
    }

    @Override
    protected boolean isEnableActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1355336952")) {
            return ((Boolean)ipChange.ipc$dispatch("1355336952", new Object[]{this})).booleanValue();
        }
        // Returning false keeps the base activity's action bar off for this screen.
        return false;
    }
}
