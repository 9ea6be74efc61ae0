/*
 * Hosts one contact list fragment and, when started with the "select_mode" extra, turns the action
 * bar's ops area into a confirm button whose label follows the selection count. onCreate reads the
 * mode, sets the layout and builds the action bar, then adds the fragment from
 * createContentFragment or reuses one the fragment manager already holds under the same tag. In
 * both cases this activity is set as the fragment's count listener. Confirming sends the selected
 * contacts twice, as a local broadcast and as the activity result, and then closes the screen.
 */
package com.alibaba.alimei.contact.interfaceimpl.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alimei.contact.interfaceimpl.fragment.base.ContactBaseFragment;

import app.analytics.ContactTracker;
import app.contact.res.ContactDimenRes;
import app.contact.res.ContactIds;
import app.contact.res.StringResIds;
import app.menu.MenuItem2;
import app.menu.MenuItemClickListener;
import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactBaseActivity extends AbsContactBaseActivity implements ContactBaseFragment.OnCountChangedListener {
    /**
     * Read once in onCreate before initActionBar runs. It decides the left icon, whether a confirm
     * item exists, and whether the screen may slide.
     */
    protected boolean selectMode;

    /**
     * Set at the end of onCreate, so returnSelectedContacts depends on onCreate having finished.
     */
    protected ContactBaseFragment activeFragment;

    private MenuItemClickListener<View> opsClickListener = this::onOpsItemClick;

    protected abstract int getLayoutResId();

    protected abstract ContactBaseFragment createContentFragment();

    /**
     * Zero means initActionBar sets no title.
     */
    protected int getTitleResId() {
        return 0;
    }

    private List<MenuItem2> buildOpsItems() {
        // Outside select mode the list is empty, so the action bar shows no ops item.
        List<MenuItem2> items = new ArrayList<>(1);
        if (selectMode) {
            // 47: action id of the confirm item
            items.add(MenuItem2.ofTitle(47, getString(android.R.string.ok)));
        }
        return items;
    }

    private void onOpsItemClick(MenuItem2 item, View view) {
        switch (item.getAction()) {
            case 47:
                ContactTracker.trackChooseClick();
                returnSelectedContacts();
                break;
            default:
        }
    }

    /**
     * The same selection goes to two receivers: local listeners of the broadcast action and the
     * caller waiting for this activity's result. getSelectedContacts is called once for each.
     */
    protected void returnSelectedContacts() {
        //local
        Intent data = new Intent("alm_contact_select_contact_list_action");
        data.putParcelableArrayListExtra("key_data", (ArrayList) activeFragment.getSelectedContacts());
        LocalBroadcastManager.getInstance(AlimeiSdkProxy.getContext()).sendBroadcast(data);

        //outer
        Intent ret = new Intent();
        ret.putParcelableArrayListExtra("PACKED_ADDRESSES_STRING",
                (ArrayList) activeFragment.getSelectedContacts());
        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    protected void initActionBar() {
        setLeftButton(selectMode? StringResIds.leftIconSelectMode: StringResIds.leftIconNormal);
        if (getTitleResId() != 0) {
            setTitle(getTitleResId());
        }
        setOpsItems(buildOpsItems(), opsClickListener);
        if (selectMode) {
            // Only done in select mode, because only then does index 0 hold the confirm item.
            updateOpsItem(
                    0,
                    getResources().getDimensionPixelSize(ContactDimenRes.opsItemSize));
        }
        setLeftClickListener(this::onLeftClick);
    }

    @Override
    public boolean canSlide(float xDelta, float yDelta) {
        return !selectMode;
    }

    private void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, finish() still closes the screen.
        try {
            super.onBackPressed();
        } catch (Throwable ignore) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            selectMode = intent.getBooleanExtra("select_mode", false);
        }

        setContentView(getLayoutResId());
        initActionBar();
        ContactBaseFragment contentFragment = createContentFragment();
        contentFragment.setCountListener(this);
        String tag = contentFragment.getClass().getSimpleName();
        // The tag is the fragment's simple class name. When a fragment with that tag is already
        // attached, it is reused and the freshly created one is dropped. The listener is set again
        // because only the new instance received it above.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(ContactIds.contentContainer, contentFragment, tag);
            trans.commit();
        } else if (frag instanceof ContactBaseFragment) {
            contentFragment = (ContactBaseFragment) frag;
            contentFragment.setCountListener(this);
        }
        activeFragment = contentFragment;
    }

    @Override
    public void onCountChanged(int count) {
        String right = getString(android.R.string.ok);
        // The count is wrapped in brackets and capped for display. For example, 5 gives "(5)"
        // inside the confirm format and 150 gives "(99+)". Zero or less keeps the plain OK text.
        if (count > 0) {
            right = String.format(
                    getString(StringResIds.confirmWithCountFormat),
                    "(" + (count > 99 ? "99+" : count) + ")");
        }
        // The replacement keeps action id 47, so taps still reach returnSelectedContacts. The item
        // size is then reapplied the same way initActionBar does it.
        updateOpsItem(0, MenuItem2.ofTitle(47, right), opsClickListener);
        updateOpsItem(
                0,
                getResources().getDimensionPixelSize(ContactDimenRes.opsItemSize));
    }
}
