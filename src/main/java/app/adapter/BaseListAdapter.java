/*
 * Base list adapter that holds an optional item list, treats a null list as empty, and calls the
 * onDataChanged and onClear hooks around its add, replace, set and clear operations.
 */
package app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;

    protected final Context context;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 添加数据列表到Adapter中
     */
    public void addItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The list is created lazily because the constructors may leave it null.
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(list);
        onDataChanged();
        notifyDataSetChanged();
    }

    /**
     * 清空Adapter中的数据
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        // Unlike the other mutators, clear calls onClear but not notifyDataSetChanged.
        onClear();
    }

    protected void onClear() {

    }

    public void replaceItems(List<T> list) {
        // Always swaps in a new list, so a list given to the constructor is left untouched;
        // onDataChanged runs only for a non-null argument, but observers are notified either way.
        items = new ArrayList<T>();
        if (list != null) {
            items.addAll(list);
            onDataChanged();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> list) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        // 先清空
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        onDataChanged();
        notifyDataSetChanged();
    }


    protected void onDataChanged() {
    }
}
