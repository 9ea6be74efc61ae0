/*
 * Shows the members of one mail group. It reads key_email and key_alias, sets the shared base
 * layout, and titles the bar with the group's display name plus a members suffix. It then adds a
 * MailGroupMembersFragment that receives all intent extras as arguments. The fragment is added
 * only when none with its tag exists, so a recreated activity keeps the restored one; in that case
 * the field stays null and results are not forwarded.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.MailGroupMembersFragment;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import app.util6.MailUtils;

public class MailGroupMembersActivity extends AbsContactBaseActivity {

    private MailGroupMembersFragment membersFragment;

    private String email;
    private String alias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Email and alias must be set before initActionBar, which builds the title from them.
        if (getIntent() != null) {
            email = getIntent().getStringExtra("key_email");
            alias = getIntent().getStringExtra("key_alias");
        }

        setContentView(ContactLayouts.contactBaseActivity);

        initActionBar();

        if (getSupportFragmentManager().findFragmentByTag("MailGroupMembersActivity") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            membersFragment = new MailGroupMembersFragment();
            Bundle bundle = new Bundle();
            if (getIntent() != null) {
                bundle.putAll(getIntent().getExtras());
            }
            membersFragment.setArguments(bundle);
            transaction.add(ContactIds.fragmentContainer, membersFragment, "MailGroupMembersActivity");
            transaction.commit();
        }
    }

    private void initActionBar() {
        setLeftButton(StringResIds.backButton);
        setLeftClickListener(this::onBackClick);
        // Either value is enough. MailUtils.getDisplayName combines the two, and the suffix
        // follows after a single space.
        if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(alias)) {
            setTitle(new StringBuilder(MailUtils.getDisplayName(email, alias)).append(" ").append(getString(StringResIds.membersSuffix)).toString());
        }
    }

    private void onBackClick(View view) {
        // Finishes the activity directly instead of going through onBackPressed.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (membersFragment != null) {
            membersFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
