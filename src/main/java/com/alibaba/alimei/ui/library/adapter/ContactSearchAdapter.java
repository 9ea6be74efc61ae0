/*
 * Binds contact search hits into two-line rows and, while collecting is on, records each hit's
 * address in lower case before the base adapter receives the list. isAddressCollected lets callers
 * drop addresses already shown, and clearCollectedAddresses starts the record over. Keyword
 * highlighting depends on the scroll state that the list reports through setNameMode.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.MailContactSearchModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.BaseListAdapter;
import app.util2.TextHighlighter;

/**
 * Contact rows of the mail search (name and address, the keyword highlighted). With collecting
 * on, it remembers every address it was given so pages from the local and the server search
 * are not shown twice.
 */
public class ContactSearchAdapter extends BaseListAdapter<MailContactSearchModel> {

    private final Set<String> collectedAddresses = new HashSet<>();
    private boolean collectAddresses;
    private String keyword;
    /**
     * Holds a scroll state despite its name; because it starts at idle, rows are highlighted until
     * a different state is reported.
     */
    private int nameMode = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ContactSearchAdapter(Context context) {
        super(context);
    }

    public void setCollectAddresses(boolean collect) {
        this.collectAddresses = collect;
    }

    public boolean isAddressCollected(String address) {
        return address != null && collectedAddresses.contains(address.toLowerCase());
    }

    public void clearCollectedAddresses() {
        collectedAddresses.clear();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /** The list's scroll state: rows are highlighted only while the list is idle. */
    public void setNameMode(int scrollState) {
        this.nameMode = scrollState;
    }

    @Override
    public void addItems(List<MailContactSearchModel> list) {
        collect(list);
        super.addItems(list);
    }

    @Override
    public void setItems(List<MailContactSearchModel> list) {
        // Collects without clearing the set, so addresses from earlier pages stay recorded until
        // clearCollectedAddresses is called.
        collect(list);
        super.setItems(list);
    }

    private void collect(List<MailContactSearchModel> list) {
        if (!collectAddresses || list == null) {
            return;
        }
        for (MailContactSearchModel model : list) {
            if (model != null && model.address != null) {
                collectedAddresses.add(model.address.toLowerCase());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        MailContactSearchModel model = getItem(position);
        TextView nameView = view.findViewById(android.R.id.text1);
        TextView addressView = view.findViewById(android.R.id.text2);
        // Uses the alias as the name when one is set; otherwise the address appears on both lines.
        String name = model == null ? null : (TextUtils.isEmpty(model.alias) ? model.address : model.alias);
        String address = model == null ? null : model.address;
        // Any state other than idle, such as touch scrolling or a fling, turns highlighting off
        // for rows bound at that time; those rows keep plain text until they are bound again.
        boolean highlight = nameMode == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !TextUtils.isEmpty(keyword);
        nameView.setText(highlight && name != null ? TextHighlighter.highlight(name, keyword) : name);
        addressView.setText(highlight && address != null ? TextHighlighter.highlight(address, keyword) : address);
        return view;
    }
}
