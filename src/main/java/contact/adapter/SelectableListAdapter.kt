/*
 * Lists MenuItem2 entries under String section headers and marks the entry whose subtitle equals a
 * selected key as activated. getItemType sends Strings to type 0 and everything else to type 1,
 * createCreator picks the matching renderer, and only type 1 rows are enabled. Selection is
 * applied in getView after the base class has bound the row, and setSelectedKey refreshes the list
 * so the mark moves at once.
 */
package contact.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.adapter.MultiTypeAdapter
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.adapter.creator.ItemCreator
import app.menu.MenuItem2
import app.adapter.holder.ViewHolder

class SelectableListAdapter(context: Context) : MultiTypeAdapter<Any?>(context) {
    private var selectedKey: String? = null

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View = super.getView(position, convertView, parent)
        // A null item returns the bound row without touching its activated state.
        val data = getItem(position) ?: return itemView
        if (data is MenuItem2) {
            val menuItem = data
            // The match is on subtitle, not title; e.g. key "b" activates an item whose subtitle
            // is "b", and a null key activates items with a null subtitle.
            itemView.isActivated = menuItem.subtitle == selectedKey
        } else {
            // Non-menu rows are reset, because a recycled view may still carry activation from an
            // earlier row.
            itemView.isActivated = false
        }
        return itemView
    }

    /**
     * Type 0 gives the header renderer; any other value, including 1, gives ItemRenderer.
     */
    protected override fun createCreator(viewType: Int): ItemCreator<*> {
        return if (viewType == 0) {
            SectionHeaderRenderer()
        } else ItemRenderer()
    }

    fun setSelectedKey(selectedKey: String?) {
        this.selectedKey = selectedKey
        // The refresh makes the new key show at once, since getView reads it on each row.
        notifyDataSetChanged()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 1
    }

    protected override fun getItemType(item: Any?): Int {
        return if (item is String) 0 else 1
    }

    class ItemRenderer :
        ItemCreator<MenuItem2?> {
        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int = ContactLayouts.selectableItem

        override fun bind(holder: ViewHolder?, menuItem: MenuItem2?, vararg payloads: Any?) {
            if (menuItem == null) {
                return
            }
            holder?.setText(ContactIds.g0, menuItem.title)
            holder?.setImageResource(ContactIds.S, menuItem.iconResId)
        }
    }

    class SectionHeaderRenderer :
        ItemCreator<String?> {
        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int = ContactLayouts.selectableSection

        override fun bind(holder: ViewHolder?, title: String?, vararg payloads: Any?) {
            // A null title is shown as empty text.
            holder?.setText(ContactIds.y0, title ?: "")
        }
    }
}
