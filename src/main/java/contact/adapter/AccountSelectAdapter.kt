/*
 * Binds shared-contact category folders into a single-layout list and highlights the folder whose
 * id matches a remembered key. The key is only read when a row is bound, and setSelectedKey itself
 * does not refresh the list.
 */
package contact.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.adapter.SimpleAdapter
import app.contact.res.ColorIds
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.adapter.holder.ViewHolder
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel

class AccountSelectAdapter(context: Context) :
    SimpleAdapter<SharedContactCategoryFolderModel?>(context, ContactLayouts.accountSelectItem) {
    private var selectedKey: String? = null
    protected override fun bindViewHolder(
        holder: ViewHolder?,
        model: SharedContactCategoryFolderModel?,
    ) {
        holder?.setText(ContactIds.i0, model?.name)
        // TextUtils.equals treats two nulls as equal, so a null key highlights a row whose model
        // or model id is null.
        holder?.setBackgroundResource(ContactIds.i0,
            if (TextUtils.equals(selectedKey,
                    model?.id)
            ) ColorIds.f else ColorIds.c)
        // The divider view m is hidden only on the last row; e.g. with count 5, position 4 gets
        // GONE and positions 0 to 3 stay VISIBLE.
        holder?.setVisibility(ContactIds.m,
            if (holder.position == (count - 1)) View.GONE else View.VISIBLE)
    }

    fun setSelectedKey(selectedKey: String?) {
        this.selectedKey = selectedKey
    }
}
