/*
 * Binds attachment search hits into two-line rows. While collecting is on, setItems and addItems
 * record a key for each hit before handing the list to the base adapter. Callers ask
 * isAttachmentCollected to skip hits they have already seen, and clearAttachmentIds resets the
 * record. Hits added while collecting is off are not recorded.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.adapter.BaseListAdapter;
import app.util2.TextHighlighter;

/**
 * Attachment rows of the mail search (file name with the keyword highlighted, size and the
 * mail's subject). With collecting on, it remembers every mail id and attachment id pair it was
 * given so local and server pages are not shown twice.
 */
public class AttachmentSearchAdapter extends BaseListAdapter<MailAttachmentSearchModel> {

    /**
     * Each key joins the mail server id and the attachment id with a newline; for example, mail
     * "m1" and attachment "a2" give "m1\na2".
     */
    private final Set<String> collectedIds = new HashSet<>();
    private boolean collectAttachmentIds;
    private String keyword;

    public AttachmentSearchAdapter(Context context) {
        super(context);
    }

    public void setCollectAttachmentIds(boolean collect) {
        this.collectAttachmentIds = collect;
    }

    /**
     * Builds its key the same way as collect; because string concatenation turns a null id into
     * "null", a null argument matches a hit whose id was null.
     */
    public boolean isAttachmentCollected(String mailServerId, String attachmentId) {
        return collectedIds.contains(key(mailServerId, attachmentId));
    }

    public void clearAttachmentIds() {
        collectedIds.clear();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void addItems(List<MailAttachmentSearchModel> list) {
        collect(list);
        super.addItems(list);
    }

    @Override
    public void setItems(List<MailAttachmentSearchModel> list) {
        // Collects without clearing the set, so ids from earlier pages stay recorded until
        // clearAttachmentIds is called.
        collect(list);
        super.setItems(list);
    }

    private void collect(List<MailAttachmentSearchModel> list) {
        if (!collectAttachmentIds || list == null) {
            return;
        }
        for (MailAttachmentSearchModel model : list) {
            // A hit without an attachment model is still shown but is never recorded.
            if (model != null && model.attachmentModel != null) {
                collectedIds.add(key(model.serverId, model.attachmentModel.attachmentId));
            }
        }
    }

    private static String key(String mailServerId, String attachmentId) {
        return mailServerId + "\n" + attachmentId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        MailAttachmentSearchModel model = getItem(position);
        TextView nameView = view.findViewById(android.R.id.text1);
        TextView detailView = view.findViewById(android.R.id.text2);
        String name = model == null || model.attachmentModel == null ? null : model.attachmentModel.name;
        // Highlights only when the keyword is non-empty; a null name leaves the line empty.
        nameView.setText(name != null && !TextUtils.isEmpty(keyword) ? TextHighlighter.highlight(name, keyword) : name);
        if (model != null && model.attachmentModel != null) {
            // Turns the byte count into a short, localized size string.
            String size = Formatter.formatShortFileSize(context, model.attachmentModel.size);
            // The subject follows the size after two spaces, and only when it is non-empty.
            detailView.setText(TextUtils.isEmpty(model.subject) ? size : size + "  " + model.subject);
        } else {
            // Cleared so a recycled row keeps no text from an earlier hit.
            detailView.setText(null);
        }
        return view;
    }
}
