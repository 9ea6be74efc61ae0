/*
 * Binds mailing-list rows into two-line views and marks the signed-in account's own addresses in
 * bold. A row counts as the account's own when its address matches currentAccount, accountName or
 * one of the aliases, ignoring case. The setters must be called before binding, because getView
 * reads all of these fields, plus the scroll flag that turns the bold off while scrolling.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.MailParticipantsModel;

import java.util.HashSet;
import java.util.Set;

import app.adapter.BaseListAdapter;

/**
 * Rows of a mailing list's member screen: name and address, the signed-in account's own
 * addresses (account and aliases) in bold. For a mail in the Sent folder the screen lists the
 * mail's participants in the list (participant mode), otherwise the list's members.
 */
public class ParticipantAdapter extends BaseListAdapter<MailParticipantsModel> {

    /**
     * Stored in lower case, to be compared with the lower-cased address in isSelf.
     */
    private final Set<String> selfAddresses = new HashSet<>();
    private String currentAccount;
    private String accountName;
    private boolean sendFolder;
    private boolean scrolling;

    public ParticipantAdapter(Context context) {
        super(context);
    }

    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
    }

    /**
     * Replaces the previous aliases rather than adding to them; a null set leaves none.
     */
    public void setAliasAccounts(Set<String> aliases) {
        selfAddresses.clear();
        if (aliases != null) {
            for (String alias : aliases) {
                if (alias != null) {
                    selfAddresses.add(alias.toLowerCase());
                }
            }
        }
    }

    public void setSendFolder(boolean sendFolder) {
        this.sendFolder = sendFolder;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /** While the list scrolls, rows are bound without the bold self marking. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Participant mode is simply the Sent-folder flag.
     */
    public boolean isParticipantMode() {
        return sendFolder;
    }

    private boolean isSelf(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String lower = address.toLowerCase();
        return lower.equalsIgnoreCase(currentAccount) || lower.equalsIgnoreCase(accountName)
                || selfAddresses.contains(lower);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        MailParticipantsModel model = getItem(position);
        TextView nameView = view.findViewById(android.R.id.text1);
        TextView addressView = view.findViewById(android.R.id.text2);
        String address = model == null ? null : model.recipientAddress;
        // Falls back to the address when the participant has no name.
        String name = model == null ? null : (TextUtils.isEmpty(model.recipientName) ? address : model.recipientName);
        nameView.setText(name);
        // The typeface is set on every bind, so a recycled row does not keep the bold of an
        // earlier self row.
        nameView.setTypeface(null, !scrolling && isSelf(address) ? Typeface.BOLD : Typeface.NORMAL);
        addressView.setText(address);
        return view;
    }
}
