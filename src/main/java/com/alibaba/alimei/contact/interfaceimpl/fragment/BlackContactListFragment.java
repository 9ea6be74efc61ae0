/*
 * Blacklist screen: the shared category list for type 16, with a text hint placed as a header
 * above the rows, shown through a SelectableContactAdapter.
 */
package com.alibaba.alimei.contact.interfaceimpl.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.contact.res.ColorIds;
import app.contact.res.ContactDimenRes;
import app.contact.res.StringResIds;

import contact.adapter.BaseAddressAdapter;
import contact.adapter.SelectableContactAdapter;

public class BlackContactListFragment extends AbsContactListFragment {
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Built after super.initViews, so the list view and alphabetic bar are already set up. The
        // header is centred vertically and takes its colour, size and paddings from resources.
        TextView hint = new TextView(activity3);
        hint.setGravity(Gravity.CENTER_VERTICAL);
        hint.setTextColor(activity3.getResources().getColor(ColorIds.hintTextColor));
        // Pixel units are used because getDimensionPixelSize already returns pixels. A scaled unit
        // would convert the value a second time.
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity3.getResources().getDimensionPixelSize(ContactDimenRes.hintTextSize));
        int padding = activity3.getResources().getDimensionPixelSize(ContactDimenRes.blackPaddingVertical);
        int paddingHorizontal = activity3.getResources().getDimensionPixelSize(ContactDimenRes.blackPaddingHorizontal);
        hint.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        hint.setText(StringResIds.blacklistHint);
        listView.addHeader(hint);
    }

    @Override
    protected BaseAddressAdapter createAdapter() {
        return new SelectableContactAdapter(activity3, presenter2.isSelectMode());
    }

    @Override
    protected int getCategoryType() {
        // category type of blacklisted contacts
        return 16;
    }
}
