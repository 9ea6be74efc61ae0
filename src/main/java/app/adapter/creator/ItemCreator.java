package app.adapter.creator;

import android.content.Context;
import android.view.View;

import app.adapter.holder.ViewHolder;

/**
 * Builds and binds the rows of one item type of a MultiTypeAdapter: a row is inflated from
 * getLayoutId, or taken from createView when that is 0.
 *
 * @param <T> the items of this type
 */
public interface ItemCreator<T> {

    int getLayoutId();

    View createView(Context context);

    void bind(ViewHolder holder, T item, Object... args);
}
