/*
 * Lists shared contact folders and shared contacts in one adapter with two row types. Folder rows
 * bind only a name, while contact rows bind an email, a display name and, depending on selection
 * mode, either an avatar or a checked or unchecked icon. getItemType picks the row type and
 * createCreator maps that type to the matching binder.
 */
package contact.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.contact.res.ColorIds
import app.contact.res.ContactIds
import app.contact.res.ContactLayouts
import app.contact.res.StringResIds
import app.util6.MailUtils
import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView
import com.alibaba.alimei.contact.model.SharedContactCategoryFolderModel
import com.alibaba.alimei.contact.model.SharedContactModel
import com.alibaba.alimei.widget.common.AvatarImageView
import app.adapter.holder.ViewHolder
import app.adapter.creator.ItemCreator

class ContactListAdapter2(context: Context, isSelectable: Boolean) : BaseAddressAdapter(context, isSelectable) {

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Folders map to 0; contacts and any other item map to 1, so unknown items are bound as
     * contacts.
     */
    override fun getItemType(item: Any?): Int {
        return when (item) {
            is SharedContactCategoryFolderModel -> 0
            is SharedContactModel -> 1
            else -> 1
        }
    }

    override fun createCreator(itemViewType: Int): ItemCreator<*> {
        return when (itemViewType) {
            0 -> ContactItemHolder()
            else -> RecipientItemHolder()
        }
    }

    inner class ContactItemHolder : ItemCreator<SharedContactCategoryFolderModel> {

        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int {
            return ContactLayouts.categoryItem
        }

        /**
         * A null item leaves the row unchanged.
         */
        override fun bind(holder: ViewHolder?, item: SharedContactCategoryFolderModel?, vararg extraData: Any?) {
            item?.run {
                holder?.setText(ContactIds.nameText, name)
            }
        }
    }

    inner class RecipientItemHolder : ItemCreator<SharedContactModel> {

        override fun createView(context: Context?): View? {
            return null
        }

        override fun getLayoutId(): Int {
            return ContactLayouts.contactItem
        }

        override fun bind(holder: ViewHolder?, item: SharedContactModel?, vararg extraData: Any?) {
            item?.run {

                holder?.setText(ContactIds.emailText, email)

                // The nickname is appended in parentheses only when non-empty: name Ann with
                // nickname A gives Ann(A), and with an empty nickname just Ann.
                val nameAuxText =  if (TextUtils.isEmpty(nickname)) "" else "(${nickname})"
                val fullName = "${name}${nameAuxText}"

                holder?.findView<MailNameTextView>(ContactIds.nameText)?.run {
                    bindName(email, MailUtils.getDisplayName(email, fullName), showAvatars)
                }

                // Both visibilities are set on every bind so a reused row never keeps the other
                // mode's avatar or check icon.
                holder?.setVisibility(ContactIds.avatar, if (isSelectable) View.GONE else View.VISIBLE)
                holder?.setVisibility(ContactIds.checkIcon, if (isSelectable) View.VISIBLE else View.GONE)
                if (isSelectable) {
                    // Icon text and color both follow isAddressSelected for this email, which is
                    // looked up separately for each.
                    holder?.setTextRes(ContactIds.checkIcon, if (isAddressSelected(email)) StringResIds.checked else StringResIds.unchecked)
                    holder?.setTextColor(ContactIds.checkIcon, if (isAddressSelected(email)) holder.getContext().resources.getColor(ColorIds.checkedColor) else holder.getContext().resources.getColor(ColorIds.uncheckedColor))
                } else {
                    holder?.findView<AvatarImageView>(ContactIds.avatar)?.run {
                        loadAvatar(email, MailUtils.getDisplayName(email, fullName), showAvatars)
                    }
                }

                // The extra view is hidden on every contact row bind.
                holder?.setVisibility(ContactIds.extraView, View.GONE)

            }
        }

    }

    companion object
}
