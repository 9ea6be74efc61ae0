/*
 * Hosts a MailGroupAdminApproverFragment for one mail group, with a back button and the group
 * alias as the title. It sets its own layout and adds the fragment itself. The fragment is added
 * under a tag, so a recreated activity does not add a second copy beside the one its fragment
 * manager restores. Slide checks and activity results go to the fragment this instance created;
 * after recreation that field stays null and the base behaviour applies.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.alimei.contact.interfaceimpl.activity.base.AbsContactBaseActivity;
import com.alibaba.alimei.contact.interfaceimpl.fragment.MailGroupAdminApproverFragment;

import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

public class MailGroupAdminApproverActivity extends AbsContactBaseActivity {

    private MailGroupAdminApproverFragment approverFragment;
    /**
     * Read from key_alias before initActionBar runs; when the alias is empty or null, the title is
     * left unchanged.
     */
    private String alias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // This must come before initActionBar, which uses the alias for the title.
            alias = getIntent().getStringExtra("key_alias");
        }

        setContentView(ContactLayouts.contactBaseActivity);

        initActionBar();

        if (getSupportFragmentManager().findFragmentByTag("MailGroupAdminApproverActivity") == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            approverFragment = new MailGroupAdminApproverFragment();
            transaction.add(ContactIds.fragmentContainer, approverFragment, "MailGroupAdminApproverActivity");
            transaction.commit();
        }
    }

    private void initActionBar() {
        setLeftButton(StringResIds.backButton);
        setLeftClickListener(this::onBackClick);
        if (!TextUtils.isEmpty(alias)) {
            setTitle(alias);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean canSlide(float x, float y) {
        // The fragment decides whether a swipe at (x, y) may start. The base rule applies while no
        // fragment is held.
        if (approverFragment != null) {
            return approverFragment.canSlide(x, y);
        }
        return super.canSlide(x, y);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (approverFragment != null) {
            approverFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
