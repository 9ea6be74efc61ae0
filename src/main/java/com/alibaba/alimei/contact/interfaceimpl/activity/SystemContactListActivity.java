/*
 * Shows a SystemContactListFragment in the shared contact base layout under the system-contacts
 * title. The base class gets the content from createContentFragment. That method builds the
 * fragment on the first call only, gives it all intent extras as arguments, and keeps it so
 * onActivityResult can forward results to it.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.SystemContactListFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class SystemContactListActivity extends ContactBaseActivity {

    private SystemContactListFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is null until createContentFragment runs, and until then results reach only
        // the activity.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ContactBaseFragment createContentFragment() {
        // Later calls return the same instance instead of building another fragment.
        if (fragment == null) {
            fragment = new SystemContactListFragment();
            Bundle bundle = new Bundle();
            if (getIntent() != null) {
                bundle.putAll(getIntent().getExtras());
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return ContactLayouts.contactBaseActivity;
    }

    @Override
    protected int getTitleResId() {
        return StringResIds.systemContactsTitle;
    }
}
