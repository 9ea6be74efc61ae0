/*
 * Shows plain email strings in the same avatar row layout as AvatarAdapter, with one renderer for
 * every item. The string serves as the display name, and its local part from
 * MailUtils.getLocalPart is passed as the second value for both name and avatar. In selectable
 * mode, the image and colour of view r are chosen by isAddressSelected; otherwise the avatar image
 * is loaded.
 */
package contact.adapter

import android.content.Context
import android.view.View
import app.contact.res.ColorIds
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.StringResIds
import app.adapter.creator.ItemCreator
import app.util6.MailUtils
import app.adapter.holder.ViewHolder
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView
import com.alibaba.alimei.widget.common.AvatarImageView

class StringAvatarAdapter(context: Context, showAvatars: Boolean) :
    BaseAddressAdapter(context, showAvatars) {
    protected override fun createCreator(viewType: Int): ItemCreator<*> {
        return TextAvatarRenderer()
    }

    protected override fun getItemType(item: Any?): Int {
        return 0
    }

    inner class TextAvatarRenderer :
        ItemCreator<String?> {
        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int = ContactLayouts.avatarItem

        override fun bind(holder: ViewHolder?, email: String?, vararg payloads: Any?) {
            holder?.setText(ContactIds.N, email)
            val emailView: MailNameTextView? =
                holder?.getView(ContactIds.i0) as MailNameTextView?
            emailView?.bindName(email, MailUtils.getLocalPart(email), showAvatars)
            // Exactly one of the avatar view o and the selection view r is visible, chosen by
            // isSelectable.
            holder?.setVisibility(ContactIds.o, if (isSelectable) View.GONE else View.VISIBLE)
            holder?.setVisibility(ContactIds.r, if (isSelectable) View.VISIBLE else View.GONE)
            if (isSelectable) {
                holder?.setImageResource(ContactIds.r,
                    (if (isAddressSelected(email)) StringResIds.T else StringResIds.S))
                // Colour and image follow the same isAddressSelected lookup on the raw string, so
                // the two always agree.
                holder?.setTextColor(ContactIds.r,
                    if (isAddressSelected(email)) holder.context.resources.getColor(
                        ColorIds.h) else holder.context.resources.getColor(ColorIds.e))
            } else {
                val imageView: AvatarImageView? =
                    holder?.getView(ContactIds.o) as AvatarImageView?
                imageView?.loadAvatar(email, MailUtils.getLocalPart(email), showAvatars)
            }
            // The divider m is hidden on every row.
            holder?.setVisibility(ContactIds.m, View.GONE)
        }
    }
}
