/*
 * Fills a LinearLayout with contact detail rows and optional centred header text. Each row holds a
 * label and a value, with a divider line below it. The MIME type passed when a row is added fixes
 * what a click on it does. With no type the click copies the value, with the email item type it
 * opens a compose screen, and with the phone item type it offers a call menu. Any other type makes
 * the click do nothing.
 */
package com.alibaba.cloudmail.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.cloudmail.Email;
import com.alibaba.cloudmail.R;
import com.alibaba.cloudmail.activity.MessageCompose;
import com.alibaba.cloudmail.util.TrackUtil;
import com.alibaba.cloudmail.util.ToastUtils;
import com.android.emailcommon.provider.Account;

public class ContactDetailItemView extends LinearLayout {

    private Context context;

    private String title;
    private int itemCount;

    public ContactDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
   @SuppressWarnings("deprecation")
    public final synchronized void addContactRow(final String label, final String value, final String mimeType) {
        // The count includes rows added through addContactRowText but not headers added by
        // addHeader.
        itemCount++;

        // Sizes are in dp scaled by Email.density; at density 2.0 the row gets 20 px padding at
        // the sides and 28 px at top and bottom.
        final int padding = (int) (10 * Email.density);
        final int vertical_padding = (int) (14 * Email.density);

        LinearLayout rowView = new LinearLayout(getContext());
        LayoutParams rowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rowView.setLayoutParams(rowLayout);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        rowView.setGravity(Gravity.CENTER_VERTICAL);
        rowView.setPadding(padding, vertical_padding, padding, vertical_padding);
        rowView.setBackgroundResource(R.drawable.alm_contact_item_selector);

        // Weights 1 and 3 on zero widths give the label one quarter of the row's width and the
        // value three quarters.
        LayoutParams labelLayout = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        TextView labelView = new TextView(getContext());
        labelView.setLayoutParams(labelLayout);
        labelView.setPadding(padding, 0, 0, 0);
        labelView.setTextAppearance(getContext(), R.style.alm_contact_light_16);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setText(label);

        LayoutParams contentLayout = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        TextView contentView = new TextView(getContext());
        contentView.setLayoutParams(contentLayout);
        contentView.setPadding(padding, 0, 0, 0);
        contentView.setTextAppearance(getContext(), R.style.alm_contact_weight_16);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setText(value);
        View lineView = new View(getContext());
        // The divider is at least 1 px tall. At density 0.75 the cast gives 0, which Math.max
        // raises to 1, and at density 3.0 it is 3 px.
        LinearLayout.LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (1 * Email.density)));
        lineLp.setMargins(padding, 0, padding, 0);
        lineView.setLayoutParams(lineLp);
        lineView.setBackgroundResource(R.color.alm_contact_line);

        rowView.addView(labelView);
        rowView.addView(contentView);

        // The row and its divider are added as two separate children, so the child count grows by
        // two for each row.
        addView(rowView);
        addView(lineView);

        rowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mimeType == null) {
                    ClipboardManager cmb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(value); // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                    ToastUtils.showToast(getContext().getString(R.string.copy_succeed));
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    MessageCompose.actionCompose(getContext(), value, Account.getDefaultAccountId(getContext()));
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    // The menu is anchored on the clicked row and offers a single call item.
                    final ActionMenu menu = new ActionMenu(getContext(), v);
                    menu.addItem(getContext().getString(R.string.contact_call), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            TrackUtil.trackEvent(getContext().getString(R.string.track_contact_call));
                            menu.dismiss();
                            Uri uri = Uri.parse("tel:" + value);
                            // ACTION_CALL places the call at once instead of opening the dialer,
                            // and it needs the CALL_PHONE permission; the value follows tel:
                            // exactly as given.
                            Intent intent = new Intent(Intent.ACTION_CALL, uri);
                            getContext().startActivity(intent);
                        }
                    });
                    menu.show();
                }
            }
        });
    }

    /**
     * With no MIME type, clicking this row copies the content to the clipboard.
     */
    public final synchronized void addContactRowText(String label, String content) {
        addContactRow(label, content, null);
    }

    public final void addHeader(String headerTitle) {
        // A 24 dp top padding spaces the header from whatever is above it; a header gets no
        // divider line.
        final int vertical_padding = (int) (24 * Email.density);

        LayoutParams labelLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView labelView = new TextView(getContext());
        labelView.setLayoutParams(labelLayout);
        labelView.setPadding(0, vertical_padding, 0, 0);
        labelView.setTextAppearance(getContext(), R.style.alm_contact_light_16);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        labelView.setText(headerTitle);

        this.addView(labelView);
    }

    public final int getItemCount() {
        return itemCount;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
