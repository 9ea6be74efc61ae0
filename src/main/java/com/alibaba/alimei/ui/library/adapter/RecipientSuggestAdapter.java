/*
 * Supplies address suggestions for a recipient field. The adapter keeps the full candidate list in
 * items, and its Filter builds a matching subset that publishResults stores in filteredItems,
 * which getCount, getItem and getView read. Input without an at sign passes every candidate
 * through. Input with one keeps only candidates that start with the typed local part, the at sign
 * and the typed domain, all lowercased. Nothing is shown until the filter has run at least once.
 */
package com.alibaba.alimei.ui.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.alimei.ui.library.LayoutIds2;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.List;

public class RecipientSuggestAdapter extends BaseAdapter implements Filterable {
    private static transient IpChange $ipChange;
    private Context context;
    /**
     * Full candidate list: filtering reads it and setItems replaces it.
     */
    private List<String> items;
    /**
     * Rows currently shown; publishResults replaces the whole list, and it stays empty until the
     * first filtering.
     */
    private ArrayList<String> filteredItems = new ArrayList<String>();
    private SuggestFilter filter;
    /**
     * Local part of the latest input, written during filtering: the whole text when it has no at
     * sign, otherwise the text before the first one.
     */
    private String prefix;

    public RecipientSuggestAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1336250759")) {
            return ((Integer) ipChange.ipc$dispatch("1336250759", new Object[]{this})).intValue();
        }
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-455448125")) {
            return ipChange.ipc$dispatch("-455448125", new Object[]{this, Integer.valueOf(position)});
        }
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1568029506")) {
            return ((Long) ipChange.ipc$dispatch("-1568029506", new Object[]{this, Integer.valueOf(position)})).longValue();
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "984884434")) {
            return (View) ipChange.ipc$dispatch("984884434", new Object[]{this, Integer.valueOf(position), convertView, parent});
        }
        // The suggestItem layout must have a TextView at its root, because recycled views are cast
        // straight to TextView.
        TextView textView = (TextView)convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflater.inflate(LayoutIds2.suggestItem, null);
            textView.setText(filteredItems.get(position));
        } else {
            textView.setText(filteredItems.get(position));
        }

        return textView;
    }

    /**
     * Replaces the source list and notifies, but filteredItems keeps its old contents until the
     * filter runs again.
     */
    public void setItems(List<String> items) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2145812270")) {
            ipChange.ipc$dispatch("2145812270", new Object[]{this, items});
            return;
        }
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Created lazily and reused, so every call returns the same filter.
     */
    @Override
    public Filter getFilter() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "925928925")) {
            return (Filter) ipChange.ipc$dispatch("925928925", new Object[]{this});
        }
        if (filter == null)
            filter = new SuggestFilter();
        return filter;
    }

    public class SuggestFilter extends Filter {
        private static transient IpChange $ipChange;
        private SuggestFilter() {
        }

        /**
         * Runs on the Filter's worker thread, so it reads items and writes prefix off the UI
         * thread. Null items give an empty result with count 0. Empty input returns the items list
         * itself along with its size.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "-1618298225")) {
                return (Filter.FilterResults) ipChange.ipc$dispatch("-1618298225", new Object[]{this, constraint});
            }
            FilterResults results = new FilterResults();
            List<String> suggests = new ArrayList<String>();
            final List<String> originKeyitems = items;
            if (items == null) {
                results.values = suggests;
                return results;
            }
            if (constraint == null || constraint.length() == 0) {
                for (String key : originKeyitems) {
                    suggests.add(key);
                }
                results.values = originKeyitems;
                results.count = originKeyitems.size();
            } else {
                String tempStr = constraint.toString();
                // Without an at sign nothing is narrowed: every candidate is suggested and only
                // prefix is updated.
                if (!tempStr.contains("@")) {
                    prefix = tempStr;
                    for (String key : originKeyitems) {
                        suggests.add(key);
                    }
                } else {
                    // This local prefix shadows the field of the same name; it ends up holding the
                    // full lowercased match string.
                    String prefix = "@";
                    String domain = "@";
                    try {
                        // Example: "Bo@Ex" splits into "Bo" and "Ex", giving the match string
                        // "bo@ex". "bo@" splits into just "bo", so reading strs[1] throws and the
                        // match string is "bo@". With "a@b@c", only "a@b" is used.
                        String strs[] = tempStr.split("@");
                        RecipientSuggestAdapter.this.prefix = strs[0];
                        domain += strs[1];
                        domain = domain.toLowerCase();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // nothing typed after "@" yet, match on "@" alone
                    } finally {
                        domain = domain.toLowerCase();
                    }
                    prefix = (RecipientSuggestAdapter.this.prefix + domain).toLowerCase();
                    for (String key : originKeyitems) {
                        // Matching ignores case and is anchored at the start of the candidate.
                        if (key.toLowerCase().startsWith(prefix)) {
                            suggests.add(key);
                        }
                    }
                }
                results.values = suggests;
                results.count = suggests.size();
            }
            return results;
        }

        /**
         * Runs on the UI thread with whatever performFiltering returned. A non-empty result
         * refreshes the list, while an empty one invalidates it, so the dropdown treats the data
         * as no longer valid.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "2087356647")) {
                ipChange.ipc$dispatch("2087356647", new Object[]{this, constraint, results});
                return;
            }
            filteredItems = (ArrayList<String>)results.values;
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
