/*
 * Binds each H5PageItem row by writing its main title and subtitle into the layout's title and
 * subtitle views. Rows are left untouched when the holder or the item is null.
 */
package account.list

import android.content.Context
import app.adapter.SimpleAdapter
import app.adapter.holder.ViewHolder
import app.page.H5PageItem
import app.res2.ViewIds

class ContactItemAdapter(context: Context?, layoutId: Int) :
        SimpleAdapter<H5PageItem>(context, layoutId) {

    override fun bindViewHolder(holder: ViewHolder?, item: H5PageItem?) {
        if (holder == null) {
            return
        }
        if (item == null) {
            return
        }
        val title = item.mainTitle
        holder.setText(ViewIds.resIdTitle, title)
        val h5 = item.subTitle
        holder.setText(ViewIds.resIdSubtitle, h5)
    }
}
