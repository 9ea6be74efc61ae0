/*
 * Adapts list item long clicks to the copy-on-long-click behaviour. A row's position is turned
 * into a label through getLabel.
 */
package app.ui.longclick

import android.view.View
import android.widget.AdapterView

/**
 * 列表的ItemLongClick事件处理
 */
abstract class ItemLongClickHandler : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        // Each event builds a throwaway listener whose copy text is this handler's label for the
        // position. Its result is returned, so an empty label leaves the event unconsumed.
        return object : CopyTextLongClickListener() {
            override fun getCopyText(): CharSequence? {
                return this@ItemLongClickHandler.getLabel(position)
            }
        }.onLongClick(view)
    }

    /**
     * 获取指定position的label，这个label将会被长按复制
     *
     * @param position 被长按的item的position
     * @return label，用于复制到剪切板
     */
    abstract fun getLabel(position: Int): CharSequence?
}
