/*
 * Backs an auto-complete field with its own copy of the suggestion list, shown in the platform's
 * one-line dropdown row. The filter ignores the typed constraint: it returns the whole current
 * list and only notifies observers. setSuggestions does not notify, so a new list appears the next
 * time the field filters.
 */
package com.alibaba.alimei.activity.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The address completions of the IMAP login: it shows the suggestions last set, which the login
 * builds from the typed text, so its filter passes them all.
 */
public class EmailSuggestAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<String> suggestions = new ArrayList<String>();

    public EmailSuggestAdapter(Context context, List<String> suggestions) {
        this.context = context;
        setSuggestions(suggestions);
    }

    public void setSuggestions(List<String> suggestions) {
        // Copying keeps later changes to the caller's list out of the adapter. A null list becomes
        // empty, so getCount returns 0.
        this.suggestions = suggestions == null ? new ArrayList<String>() : new ArrayList<String>(suggestions);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        view.setText(getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // This runs on the Filter's worker thread and reads the field directly;
                // publishResults ignores results.values.
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
