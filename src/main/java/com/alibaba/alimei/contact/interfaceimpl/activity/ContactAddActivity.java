/*
 * Hosts a ContactAddFragment under a cancel/save action bar for adding a contact. The activity
 * keeps no form state of its own. The save button calls the fragment's saveContact, activity
 * results are forwarded to the fragment, and cancel behaves like the system back press. onCreate
 * sets the content view before initActionBar and the fragment transaction, because the fragment is
 * added to ContactIds.fragmentContainer inside that layout.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactAddFragment;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class ContactAddActivity extends AbsContactBaseActivity {
    /**
     * Static hook. When support accepts it for a method's id, the method's arguments go to
     * ipc$dispatch and its body is skipped.
     */
    private static transient IpChange $ipChange;
    /**
     * Assigned in onCreate, either to a new fragment or to a restored one. It is null only before
     * that point, which the click and result handlers check for.
     */
    private ContactAddFragment addFragment;

    private void initActionBar() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "115519145")) {
            ipChange.ipc$dispatch("115519145", new Object[]{this});
            return;
        }
        setLeftButton(StringResIds.cancel);
        setLeftClickListener(view -> onBackClick(view));
        setTitle(StringResIds.addContactTitle);
        showRightButton(true);
        setRightButton(StringResIds.save);
        // The right button is the save action: it routes to onRightClick, which asks the fragment
        // to save.
        setRightClickListener(view -> onRightClick(view));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onRightClick(View view) {
        ContactAddFragment contactAddFragment = this.addFragment;
        // Guards against a click that arrives before onCreate has assigned the fragment.
        if (contactAddFragment != null) {
            contactAddFragment.saveContact();
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "783784422")) {
            ipChange.ipc$dispatch("783784422", new Object[]{this, Integer.valueOf(i), Integer.valueOf(i2), intent});
            return;
        }
        // super runs first, so the base activity handles the result before the fragment sees it.
        super.onActivityResult(i, i2, intent);
        ContactAddFragment contactAddFragment = this.addFragment;
        if (contactAddFragment != null) {
            contactAddFragment.onActivityResult(i, i2, intent);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1318281243")) {
            ipChange.ipc$dispatch("1318281243", new Object[]{this, bundle});
            return;
        }
        super.onCreate(bundle);
        setContentView(ContactLayouts.activityContainer);
        initActionBar();
        // The tag check stops a second fragment being added when the system restores the existing
        // one. addFragment is set to the new fragment or to the restored one.
        if (getSupportFragmentManager().findFragmentByTag("ContactAddActivityV2") == null) {
            this.addFragment = new ContactAddFragment();
            FragmentTransaction add = getSupportFragmentManager().beginTransaction().add(ContactIds.fragmentContainer, this.addFragment, "ContactAddActivityV2");
            add.commit();
        } else {
            this.addFragment = (ContactAddFragment) getSupportFragmentManager().findFragmentByTag("ContactAddActivityV2");
        }
    }

    @Override

    public boolean canSlide(float f, float f2) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1220401769")) {
            return ((Boolean) ipChange.ipc$dispatch("-1220401769", new Object[]{this, Float.valueOf(f), Float.valueOf(f2)})).booleanValue();
        }
        // Returning false turns off slide gestures for this screen whatever the velocities.
        return false;
    }


}
