/*
 * Renders category contact items in one row layout, switching each row between an avatar image and
 * a selection label. Every item maps to type 0 and shares AvatarRenderer, an inner class so it can
 * read showAvatars, isSelectable and isAddressSelected from BaseAddressAdapter. In selectable mode
 * the label's text and colour follow whether the contact's email is selected; otherwise the avatar
 * is loaded from display name and email.
 */
package contact.adapter

import android.content.Context
import android.view.View
import app.contact.res.ColorIds
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.StringResIds
import app.adapter.creator.ItemCreator
import app.adapter.holder.ViewHolder
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView
import com.alibaba.alimei.sdk.model.contact.CategoryContactItemModel
import com.alibaba.alimei.widget.common.AvatarImageView

class AvatarAdapter(context: Context, showAvatars: Boolean) :
    BaseAddressAdapter(context, showAvatars) {
    protected override fun createCreator(viewType: Int): ItemCreator<*> {
        return AvatarRenderer()
    }

    /**
     * Every item reports type 0, so createCreator hands out AvatarRenderer whatever the viewType.
     */
    protected override fun getItemType(item: Any?): Int {
        return 0
    }

    inner class AvatarRenderer :
        ItemCreator<CategoryContactItemModel> {
        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int = ContactLayouts.avatarItem

        override fun bind(
            holder: ViewHolder?,
            model: CategoryContactItemModel?,
            vararg payloads: Any?,
        ) {
            // A null model returns before any view is touched, so the row keeps what its previous
            // bind set.
            if (model == null) {
                return
            }
            holder?.setText(ContactIds.N, model.displayName)
            val emailView: MailNameTextView? =
                holder?.getView(ContactIds.i0) as MailNameTextView?
            emailView?.bindName(model.displayName, model.email, showAvatars)
            // The avatar view o and the selection label r are exclusive: exactly one is visible,
            // chosen by isSelectable.
            holder?.setVisibility(ContactIds.o, if (isSelectable) View.GONE else View.VISIBLE)
            holder?.setVisibility(ContactIds.r, if (isSelectable) View.VISIBLE else View.GONE)
            if (isSelectable) {
                // Selection is keyed by the contact's address, as the list fragment stores it.
                holder?.setText(ContactIds.r, holder.context.getString(
                    if (isAddressSelected(model.email)) StringResIds.T else StringResIds.S))
                // The same email lookup drives both the label text and its colour, so the two
                // always agree.
                holder?.setTextColor(ContactIds.r,
                    if (isAddressSelected(model.email)) holder.context.resources.getColor(
                        ColorIds.h) else holder.context.resources.getColor(ColorIds.e))
            } else {
                val imageView: AvatarImageView? =
                    holder?.getView(ContactIds.o) as AvatarImageView?
                imageView?.loadAvatar(model.displayName, model.email, showAvatars)
            }
            // The divider m is hidden on every row here, unlike AccountSelectAdapter, which hides
            // it only on the last.
            holder?.setVisibility(ContactIds.m, View.GONE)
        }
    }
}
