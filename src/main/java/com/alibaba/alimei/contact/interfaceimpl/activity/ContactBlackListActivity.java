/*
 * Shows the blacklisted contacts in a BlackContactListFragment inside the ContactBaseActivity
 * frame, supplying that frame with its layout, title and content fragment. The fragment is built
 * once and receives a copy of the launching intent's extras as its arguments. Activity results are
 * passed to it after the base class has handled them.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.BlackContactListFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class ContactBlackListActivity extends ContactBaseActivity {
    private static transient IpChange $ipChange;
    private BlackContactListFragment blackListFragment;

    @Override

    protected ContactBaseFragment createContentFragment() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-24570971")) {
            return (ContactBaseFragment) ipChange.ipc$dispatch("-24570971", new Object[]{this});
        }
        // The fragment is built only on the first call. Later calls return the same instance, so
        // arguments are set exactly once.
        if (this.blackListFragment == null) {
            this.blackListFragment = new BlackContactListFragment();
            Bundle bundle = new Bundle();
            // With no intent or no extras, the fragment still gets an empty, non-null Bundle.
            if (getIntent() != null && getIntent().getExtras() != null) {
                bundle.putAll(getIntent().getExtras());
            }
            this.blackListFragment.setArguments(bundle);
        }
        return this.blackListFragment;
    }

    @Override

    protected int getLayoutResId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "272295632")) {
            return ((Integer) ipChange.ipc$dispatch("272295632", new Object[]{this})).intValue();
        }
        return ContactLayouts.activityContainer;
    }

    @Override

    protected int getTitleResId() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-848322553")) {
            return ((Integer) ipChange.ipc$dispatch("-848322553", new Object[]{this})).intValue();
        }
        return StringResIds.blackListTitle;
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1681723958")) {
            ipChange.ipc$dispatch("-1681723958", new Object[]{this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
            return;
        }
        // super runs before forwarding, so the base class sees every result first.
        super.onActivityResult(requestCode, resultCode, data);
        BlackContactListFragment fragment = this.blackListFragment;
        // The field is null until createContentFragment has run, so results arriving earlier are
        // seen only by the base class.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
