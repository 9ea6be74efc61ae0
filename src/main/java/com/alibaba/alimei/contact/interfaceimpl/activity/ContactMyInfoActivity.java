/*
 * Hosts the user's own contact info in a ContactOfMyInfoFragment. The fragment is added under the
 * tag "ContactMyInfoActivity", so a fragment the system restores is reused rather than duplicated.
 * The activity forwards slide decisions and activity results to that fragment. It falls back to
 * base class behaviour only while it holds no fragment.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactOfMyInfoFragment;
import com.alibaba.mail.base.fragment.base.BaseFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class ContactMyInfoActivity extends AbsContactBaseActivity {
    private static transient IpChange $ipChange;
    /**
     * Typed as BaseFragment, so any BaseFragment found under the tag can be held. It is null until
     * onCreate assigns it.
     */
    private BaseFragment myInfoFragment;

    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "10006530")) {
            ipChange.ipc$dispatch("10006530", new Object[]{this});
            return;
        }
        setLeftButton(StringResIds.back);
        setLeftClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        // The back button behaves exactly like the system back press.
        onBackPressed();
    }

    @Override

    public boolean canSlide(float xVelocity, float yVelocity) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "620645086")) {
            return ((Boolean) ipChange.ipc$dispatch("620645086", new Object[]{this, Float.valueOf(xVelocity), Float.valueOf(yVelocity)})).booleanValue();
        }
        BaseFragment baseFragment = this.myInfoFragment;
        if (baseFragment != null) {
            // The fragment decides whether sliding is allowed while it is present.
            return baseFragment.canSlide(xVelocity, yVelocity);
        }
        // With no fragment held, for example before onCreate has finished, the base class decides.
        return super.canSlide(xVelocity, yVelocity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1049304275")) {
            ipChange.ipc$dispatch("-1049304275", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        // super runs first, then the held fragment, if any, receives the same result.
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment baseFragment = this.myInfoFragment;
        if (baseFragment != null) {
            baseFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "712741300")) {
            ipChange.ipc$dispatch("712741300", new Object[]{this, savedInstanceState});
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(ContactLayouts.activityContainer);
        initActionBar();
        // A new fragment is added only when none was restored under the same tag.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("ContactMyInfoActivity");
        // instanceof also rejects null, so a first launch with nothing restored falls through to
        // creating a fragment. A restored fragment is kept and no new one is committed.
        if (restored instanceof BaseFragment) {
            this.myInfoFragment = (BaseFragment) restored;
            return;
        }
        this.myInfoFragment = new ContactOfMyInfoFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // The tag used here must match the lookup above, or each restore would add a second
        // fragment.
        beginTransaction.add(ContactIds.fragmentContainer, this.myInfoFragment, "ContactMyInfoActivity");
        beginTransaction.commit();
    }
}
