/*
 * Shows a contact fragment that ContactIndexUtils picks from the intent's account_name, inside the
 * shared base layout. onCreate reads key_type before calling super.onCreate, so the type is
 * already set if the base setup asks for the title. The fragment is built once, receives all
 * intent extras as arguments, and gets each forwarded activity result.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import app.contact.fragment.ContactIndexUtils;

public class CorporateActivity extends ContactBaseActivity {

    private ContactBaseFragment fragment;
    private int type;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra defaults to 1, which selects the corporate title. With no intent at
            // all the field stays 0, and 0 selects the other title.
            type = getIntent().getIntExtra("key_type", 1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ContactBaseFragment createContentFragment() {
        if (fragment == null) {
            fragment = ContactIndexUtils.createFragment(getIntent().getStringExtra("account_name"));
            Bundle bundle = new Bundle();
            if (getIntent() != null) {
                bundle.putAll(getIntent().getExtras());
            }
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getTitleResId() {
        // Only the exact value 1 picks corporateTitle; 0, 2 or any other value gives
        // corporateOtherTitle.
        return 1 == type ? StringResIds.corporateTitle : StringResIds.corporateOtherTitle;
    }

    @Override
    protected int getLayoutResId() {
        return ContactLayouts.contactBaseActivity;
    }

}
