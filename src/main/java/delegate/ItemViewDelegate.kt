package delegate

import android.view.View
import com.alibaba.mail.base.component.recyclerview.base.ViewHelperHolder

/**
 * One kind of row of a MultiItemTypeAdapter: which items it shows, its view (a ready view, or
 * else a layout to inflate) and how it binds an item.
 */
interface ItemViewDelegate<T> {

    fun getItemViewLayoutId(): Int

    fun isForViewType(item: T, position: Int): Boolean

    fun convert(holder: ViewHelperHolder?, item: T, position: Int)

    fun getItemView(): View?
}
