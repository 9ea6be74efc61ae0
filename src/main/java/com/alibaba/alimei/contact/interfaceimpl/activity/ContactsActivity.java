/*
 * Hosts a ContactMainFragment in the shared contact base layout under the contacts title. It
 * forwards activity results to that fragment and passes the return of selected contacts to
 * whichever main fragment is currently shown. The base class gets the content from
 * createContentFragment, which builds the fragment once and gives it every intent extra as
 * arguments.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.ContactMainFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class ContactsActivity extends ContactBaseActivity {

    /**
     * Set only by createContentFragment, and onActivityResult forwards to it only once it is
     * non-null; a recreated activity starts with this field null again.
     */
    private ContactMainFragment mainFragment;

    @Override
    protected void returnSelectedContacts() {
        // The shown fragment, which after recreation is the restored one, not mainFragment.
        if (activeFragment instanceof ContactMainFragment) {
            ((ContactMainFragment) activeFragment).returnSelectedContacts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ContactBaseFragment createContentFragment() {
        if (mainFragment == null) {
            mainFragment = new ContactMainFragment();
            Bundle bundle = new Bundle();
            if (getIntent() != null) {
                // Copies every extra from the launching intent, so the fragment reads the caller's
                // options from its own arguments.
                bundle.putAll(getIntent().getExtras());
            }
            mainFragment.setArguments(bundle);
        }
        return mainFragment;
    }

    @Override
    protected int getLayoutResId() {
        return ContactLayouts.contactBaseActivity;
    }

    @Override
    protected int getTitleResId() {
        return StringResIds.contactsTitle;
    }

}
