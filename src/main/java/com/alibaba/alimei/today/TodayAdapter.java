/*
 * Adapts a list of TodayItem rows to a list view. setData replaces the adapter's own copy and
 * refreshes the view. getView fills one text row, choosing the text by the kind of data the item
 * carries. isDismissable and removeItem support swiping rows away. Positions index straight into
 * the copied list.
 */
package com.alibaba.alimei.today;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.alimei.sdk.model.EventInstanceModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.cloudmail.R;
import com.alibaba.wukong.im.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Today screen: a mail shows its subject, an event or chat its title, and each section ends
 * with its "more" row naming the section. Only rows that carry a mail or an event can be swiped
 * away.
 */
public class TodayAdapter extends BaseAdapter {

    private final Context context;
    private final String accountName;
    /**
     * Indexed by the ordinal of an item's type, so the string array must list the sections in that
     * enum's order.
     */
    private final String[] sectionNames;
    private List<TodayItem> items = new ArrayList<>();

    public TodayAdapter(Context context, String accountName) {
        this.context = context;
        this.accountName = accountName;
        this.sectionNames = context.getResources().getStringArray(R.array.alm_today_edit_model);
    }

    public void setData(List<TodayItem> data) {
        // The list is copied, so later changes to the caller's list leave the rows unchanged; null
        // gives an empty list.
        items = data != null ? new ArrayList<>(data) : new ArrayList<TodayItem>();
        notifyDataSetChanged();
    }

    /** Null for a position outside the rows, such as the list's footer. */
    public TodayItem getTodayItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public boolean isDismissable(int position) {
        TodayItem item = getTodayItem(position);
        return item != null && !item.isMore && item.getData() != null;
    }

    public void removeItem(int position) {
        // Positions outside the list are ignored. notifyDataSetChanged is not called here, so the
        // caller must refresh the list after a removal.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTodayItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alm_today_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.todayItemTv);
        // Unlike getTodayItem, this indexes the list directly and is only safe for positions below
        // getCount.
        TodayItem item = items.get(position);
        Object data = item.getData();
        String text;
        if (item.isMore || data == null) {
            // A more row, or a row without data, shows the section name, a dot and the "more"
            // text.
            text = sectionNames[item.getType().ordinal()] + " · " + context.getString(R.string.alm_today_more);
        } else if (data instanceof MailSnippetModel) {
            text = ((MailSnippetModel) data).subject;
        } else if (data instanceof EventInstanceModel) {
            CharSequence title = ((EventInstanceModel) data).title;
            text = title != null ? title.toString() : null;
        } else if (data instanceof Conversation) {
            text = ((Conversation) data).title();
        } else {
            text = String.valueOf(data);
        }
        // A null or empty text from any branch falls back to the no-subject string.
        textView.setText(TextUtils.isEmpty(text) ? context.getString(R.string.alm_today_no_subject) : text);
        return convertView;
    }
}
