package delegate

import androidx.collection.SparseArrayCompat
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

/**
 * The row kinds of a MultiItemTypeAdapter by view type. An item's view type is that of the first
 * delegate (in view type order) that takes it.
 */
class ItemViewDelegateManager<T> {

    private val delegates = SparseArrayCompat<ItemViewDelegate<T>>()

    fun getItemViewDelegateCount(): Int = delegates.size()

    /** Adds a delegate under the next free view type. */
    fun addDelegate(delegate: ItemViewDelegate<T>?): ItemViewDelegateManager<T> {
        var viewType = delegates.size()
        if (delegate != null) {
            while (delegates.get(viewType) != null) {
                viewType++
            }
            delegates.put(viewType, delegate)
        }
        return this
    }

    fun addDelegate(viewType: Int, delegate: ItemViewDelegate<T>?): ItemViewDelegateManager<T> {
        require(delegates.get(viewType) == null) {
            "An ItemViewDelegate is already registered for the viewType = $viewType"
        }
        if (delegate != null) {
            delegates.put(viewType, delegate)
        }
        return this
    }

    fun getItemViewType(item: T, position: Int): Int {
        for (i in 0 until delegates.size()) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i)
            }
        }
        throw IllegalArgumentException("No ItemViewDelegate added that matches position=$position in data source")
    }

    fun convert(holder: ViewHelperHolder?, item: T, position: Int) {
        for (i in 0 until delegates.size()) {
            val delegate = delegates.valueAt(i)
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position)
                return
            }
        }
        throw IllegalArgumentException("No ItemViewDelegate added that matches position=$position in data source")
    }

    fun getItemViewDelegate(viewType: Int): ItemViewDelegate<T> =
        delegates.get(viewType) ?: throw IllegalArgumentException("No ItemViewDelegate for viewType = $viewType")
}
