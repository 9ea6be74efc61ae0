package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.ui.library.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.TextHighlighter;

/**
 * Rows of the older search screen: the local mails a search found, then the server's pages added
 * below them (a mail already listed, by server id, is not added twice). Each row shows the
 * sender, the subject with the keyword marked, and the snippet.
 */
public class MailSearchAdapter extends BaseAdapter {

    /** Told when the list goes from searching (0) to showing its rows (1). */
    public interface Callback {
        void onStateChanged(int state);
    }

    private final Context context;
    private Callback callback;
    private final List<MailSnippetModel> items = new ArrayList<>();
    private String keyword;
    private boolean searching;

    public MailSearchAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setItems(List<? extends MailSnippetModel> mails) {
        items.clear();
        if (mails != null) {
            items.addAll(mails);
        }
        setSearching(false);
        notifyDataSetChanged();
    }

    public void addItem(MailSnippetModel mail) {
        if (mail == null) {
            return;
        }
        for (MailSnippetModel item : items) {
            if (mail.serverId != null && mail.serverId.equals(item.serverId)) {
                return;
            }
        }
        items.add(mail);
    }

    /** Drops the listed mail with this server id (read and then deleted or moved). */
    public void removeItem(String serverId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (serverId != null && serverId.equals(items.get(i).serverId)) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setSearching(boolean searching) {
        if (this.searching != searching && callback != null) {
            callback.onStateChanged(searching ? 0 : 1);
        }
        this.searching = searching;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void release() {
        items.clear();
        callback = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_mail_search_item, parent, false);
        }
        MailSnippetModel mail = items.get(position);
        String sender = mail.from == null ? "" : TextUtils.isEmpty(mail.from.alias) ? mail.from.address : mail.from.alias;
        ((TextView) convertView.findViewById(R.id.mail_search_sender)).setText(sender);
        String subject = mail.subject == null ? "" : mail.subject;
        ((TextView) convertView.findViewById(R.id.mail_search_subject)).setText(
                TextUtils.isEmpty(keyword) ? subject : TextHighlighter.highlight(subject, keyword));
        ((TextView) convertView.findViewById(R.id.mail_search_snippet)).setText(mail.snippet);
        return convertView;
    }
}
