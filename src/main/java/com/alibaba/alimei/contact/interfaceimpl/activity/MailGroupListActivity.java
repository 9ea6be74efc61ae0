/*
 * Lists mail groups in the shared base layout, and the intent's key_type picks both the fragment
 * and the title. onCreate reads the type before super.onCreate, so it is set before the base setup
 * can ask for content or title. The fragment is created once and kept so activity results can be
 * forwarded to it; unlike the sibling screens, it gets no arguments from the intent.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.ContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.MailGroupListFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.MailGroupMainFragment;
import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class MailGroupListActivity extends ContactBaseActivity {
    private MailGroupListFragment listFragment;

    private int type;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listFragment != null) {
            listFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 1, which selects the main fragment and the main title. With no
            // intent at all the field stays 0.
            type = intent.getIntExtra("key_type", 1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ContactBaseFragment createContentFragment() {
        if (listFragment == null) {
            // MailGroupMainFragment is stored in the MailGroupListFragment field, so forwarding
            // results works the same for both choices.
            if (1 == type) {
                listFragment = new MailGroupMainFragment();
            } else {
                listFragment = new MailGroupListFragment();
            }
        }
        return listFragment;
    }

    @Override
    protected int getTitleResId() {
        // For example, 2 gives the type-two title, while 3 or a negative value falls through to
        // the generic list title.
        switch (type) {
            case 0:
                return StringResIds.mailGroupTypeZeroTitle;
            case 1:
                return StringResIds.mailGroupMainTitle;
            case 2:
                return StringResIds.mailGroupTypeTwoTitle;
            default:
                return StringResIds.mailGroupListTitle;
        }
    }

    @Override
    protected int getLayoutResId() {
        return ContactLayouts.contactBaseActivity;
    }

}
