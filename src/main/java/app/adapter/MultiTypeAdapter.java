/*
 * Supports several row layouts: subclasses map each item to an int type and create one ItemCreator
 * per type, which is cached. getView reuses a recycled row only when the type stored on it
 * matches. Otherwise it builds a row from the creator's layout id, or from a view the creator
 * makes, then passes the holder and item to the creator's bind.
 */
package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.resource.IdRes;

public abstract class MultiTypeAdapter<T> extends BaseListAdapter<T> {
    /**
     * Creators cached by type; onClear empties the cache, so creators are rebuilt after the data
     * is cleared.
     */
    private SparseArray<ItemCreator> creators = new SparseArray<>(getViewTypeCount());

    public MultiTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(getItem(position));
    }

    protected abstract int getItemType(T t);

    private ItemCreator getCreator(int type) {
        ItemCreator creator = creators.get(type);
        if (creator == null) {
            creator = createCreator(type);
            creators.put(type, creator);
        }
        return creator;
    }

    protected abstract ItemCreator createCreator(int type);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        ViewHolder holder;
        ItemCreator creator;
        View view;
        View convertViewTemp = convertView;
        // A recycled view of another type is dropped, which forces a fresh row.
        if (convertView == null || (Integer) convertView.getTag(IdRes.tabview_tag1) != itemType) {
            convertViewTemp = null;
        }
        if (convertViewTemp == null) {
            creator = getCreator(itemType);
            int layoutId = creator.getLayoutId();
            // A layout id of 0 means the creator builds its own view.
            if (layoutId != 0) {
                holder = ViewHolder.fromLayout(context, convertViewTemp, layoutId, position);
            } else {
                View itemView = creator.createView(parent.getContext());
                holder = ViewHolder.fromView(context, convertViewTemp, itemView, position);
            }
            view = holder.getConvertView();
            // Storing the creator and type on the row lets later reuse skip the lookup and pass
            // the type check above.
            view.setTag(IdRes.tabview_tag2, creator);
            view.setTag(IdRes.tabview_tag1, itemType);
        } else {
            view = convertViewTemp;
            holder = (ViewHolder) view.getTag(IdRes.holder);
            creator = (ItemCreator) view.getTag(IdRes.tabview_tag2);
        }
        creator.bind(holder, getItem(position));
        return view;
    }

    @Override
    protected void onClear() {
        super.onClear();
        creators.clear();
    }
}
