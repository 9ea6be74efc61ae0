/*
 * Shows an AllContactListFragment in the shared contact base layout under the all-contacts title.
 * The base class gets the content from createContentFragment. That method creates the fragment
 * only on the first call, passes it all intent extras as arguments, and keeps it in a field so
 * activity results can be forwarded to it.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.AllContactListFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class ContactsListActivity extends ContactBaseActivity {

    private AllContactListFragment listFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is null until createContentFragment has run, and until then results reach only
        // the activity itself.
        if (listFragment != null) {
            listFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ContactBaseFragment createContentFragment() {
        if (listFragment == null) {
            listFragment = new AllContactListFragment();
            Bundle bundle = new Bundle();
            // A fresh bundle receives a copy of the launching intent's extras, so the fragment
            // sees the same options the caller sent.
            if (getIntent() != null) {
                bundle.putAll(getIntent().getExtras());
            }
            listFragment.setArguments(bundle);
        }
        return listFragment;
    }

    @Override
    protected int getLayoutResId() {
        return ContactLayouts.contactBaseActivity;
    }

    @Override
    protected int getTitleResId() {
        return StringResIds.allContactsTitle;
    }

}
