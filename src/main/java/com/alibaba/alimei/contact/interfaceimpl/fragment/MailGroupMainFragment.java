/*
 * Extends the mail group list with a header that holds an admin area and two buttons, each opening
 * a further mail group list. The admin area is visible in select mode or at narrow width, and
 * onResponsiveLayout checks this again whenever the width level changes. Each button passes on the
 * account, the select mode and adapter2's current addresses.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.content.res.Configuration;
import android.view.View;

import com.alibaba.mail.base.ThrottledClickListener;

import app.analytics.ContactTracker;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.ContactRouter;

import foldable.LayoutBreakpoints;

import org.jetbrains.annotations.Nullable;

public class MailGroupMainFragment extends MailGroupListFragment {
    private View adminView;
    private View createButton;
    private View inviteButton;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        View headerView = View.inflate(view.getContext(), ContactLayouts.mailGroupMainHeader, null);
        adminView = findViewIn(headerView, ContactIds.adminView);
        createButton = findViewIn(headerView, ContactIds.createButton);
        inviteButton = findViewIn(headerView, ContactIds.inviteButton);

        listView.addHeader(headerView);
        // Outside select mode the admin area is hidden unless the width is narrow. In select mode
        // it keeps the visibility set by its layout.
        if (!presenter.isSelectMode() && !LayoutBreakpoints.isNarrowWidth(this.getContext())) {
            adminView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponsiveLayout(@Nullable Configuration newConfig, int breakpoint, boolean widthLevelChanged) {
        super.onResponsiveLayout(newConfig, breakpoint, widthLevelChanged);
        // The check runs only when the width level changes. In select mode the admin area is
        // always shown, and otherwise it is shown only at narrow width.
        if (widthLevelChanged) {
            if (presenter.isSelectMode()) {
                adminView.setVisibility(View.VISIBLE);
            } else {
                boolean show = LayoutBreakpoints.isNarrowWidth(this.getContext());
                adminView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        createButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ContactTracker.trackMyManagerMailGroupClick();
                // The list type is 2 here and 0 for the invite button. The selected addresses are
                // passed along so the opened list starts with the current selection.
                ContactRouter.openMailGroupList(activity3, MailGroupMainFragment.this.presenter.getAccountName(), MailGroupMainFragment.this.presenter.isSelectMode(), 2, MailGroupMainFragment.this.adapter2.getAddresses());
            }
        });
        inviteButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ContactTracker.trackOrgMailGroupClick();
                // Same as the create button, except for the tracker event and a list type of 0.
                ContactRouter.openMailGroupList(activity3, MailGroupMainFragment.this.presenter.getAccountName(), MailGroupMainFragment.this.presenter.isSelectMode(), 0, MailGroupMainFragment.this.adapter2.getAddresses());
            }
        });
    }
}
