/*
 * Builds a read-only list of contact details at run time: each addDetailRow call appends a
 * horizontal row with a key label and a value label, followed by a thin divider, and
 * addSectionHeader appends a centred caption with no divider. What a row does when tapped depends
 * on the type passed in: null copies the value to the clipboard and shows a toast, the email item
 * type opens the mail composer with the value, and the phone item type does nothing.
 */
package com.alibaba.alimei.view;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alimei.mail.activity.MessageComposeOpen;
import com.alibaba.alimei.sdk.utils.DensityUtils;
import com.alibaba.alimei.util.ToastUtils;
import com.alibaba.cloudmail.R;

public class ContactDetailItemView extends LinearLayout {

    private String displayName;

    /**
     * Rows added through addDetailRow or addDetailItem; section headers are not counted, and
     * nothing lowers it.
     */
    private int count;

    public ContactDetailItemView(Context context) {
        super(context);
    }

    public ContactDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends two children per call, the row and then its divider, so this layout grows by two
     * children per row. Sizes are dp values scaled by DensityUtils.density and truncated: at
     * density 1.5, margin 10dp becomes 15px and padding 14dp becomes 21px.
     */
    public synchronized void addDetailRow(String key, final String value, final String type) {
        count ++;
        int margin = (int) (10 * DensityUtils.density);
        int padding = (int) (14 * DensityUtils.density);
        LinearLayout parent = new LinearLayout(getContext());
        parent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER_VERTICAL);
        parent.setPadding(margin, padding, margin, padding);
        parent.setBackgroundResource(R.drawable.alm_contact_item_selector);
        // Width 0 with weights 1 and 3 gives the key a quarter and the value three quarters of the
        // row's free width.
        LayoutParams keyLayoutParams = new LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
        TextView keyTextView = new TextView(getContext());
        keyTextView.setLayoutParams(keyLayoutParams);
        keyTextView.setPadding(margin, 0, 0, 0);
        keyTextView.setTextAppearance(getContext(),R.style.alm_contact_light_16);
        keyTextView.setGravity(Gravity.CENTER_VERTICAL);
        keyTextView.setText(key);
        TextView valueTextView = new TextView(getContext());
        LayoutParams valueLayoutParams = new LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,3.0f);
        valueTextView.setLayoutParams(valueLayoutParams);
        valueTextView.setPadding(margin, 0, 0, 0);
        valueTextView.setTextAppearance(getContext(),R.style.alm_contact_weight_16);
        valueTextView.setGravity(Gravity.CENTER_VERTICAL);
        valueTextView.setText(value);
        View splitLine = new View(getContext());
        // The cast truncates, so the divider height is kept at no less than 1px.
        int splitHeight = Math.max(1, (int) (1 * DensityUtils.density));
        LayoutParams splitLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,splitHeight);
        splitLayoutParams.setMargins(margin, 0, margin, 0);
        splitLine.setLayoutParams(splitLayoutParams);
        splitLine.setBackgroundResource(R.color.alm_contact_line);
        parent.addView(keyTextView);
        parent.addView(valueTextView);
        addView(parent);
        addView(splitLine);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addDetailItem passes null here, so plain detail rows copy on tap; any non-null
                // type other than the two item types does nothing.
                if (type == null) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(value);
                    ToastUtils.show(getContext().getString(R.string.copy_succeed));
                } else if (type.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    MessageComposeOpen.actionCompose(getContext(), value);
                } else if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    // phone entries take no action on click
                }
            }
        });
    }


    /**
     * Shorthand for a row with no type, which copies its value when tapped.
     */
    public synchronized void addDetailItem(String key, final String value) {
        addDetailRow(key,value,null);
    }

    public void addSectionHeader(String key) {
        // 24dp of top padding separates the header from the row above it; at density 2 that is
        // 48px.
        int padding = (int) (24 * DensityUtils.density);
        LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        TextView parent = new TextView(getContext());
        parent.setLayoutParams(parentParams);
        parent.setPadding(0, padding, 0, 0);
        parent.setTextAppearance(getContext(), R.style.alm_contact_light_16);
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setText(key);
        addView(parent);

    }

    public int getCount() {
        return count;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
