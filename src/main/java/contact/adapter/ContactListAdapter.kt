/*
 * Maps a mixed list of contacts, menu entries, contact categories and section-title strings onto
 * four row types for ContactSectionAdapter. getItemType classifies each item by its runtime class,
 * createCreator turns that number into a renderer, and getViewTypeCount must stay at 4 to cover
 * the numbers 0 to 3. Menu and category rows are built in code as SettingItemView through the
 * shared SettingItemViewFactory, while header rows are disabled in isEnabled so they cannot be
 * clicked.
 */
package contact.adapter

import android.content.Context
import android.view.View
import app.contact.fragment.ContactIndexUtils
import app.contact.res.ColorIds
import app.contact.res.ContactDimenRes
import app.contact.res.ResourceIds
import app.contact.res.StringResIds
import app.adapter.creator.ItemCreator
import app.menu.MenuItem2
import app.adapter.holder.ViewHolder
import com.alibaba.alimei.sdk.model.contact.ContactCategoryItemModel
import com.alibaba.alimei.contact.model.ContactModel
import com.alibaba.mail.base.widget.AbsSettingItemView
import com.alibaba.mail.base.widget.SettingItemView

class ContactListAdapter(context: Context, showCallButton: Boolean) : ContactSectionAdapter(
    context,
    showCallButton
) {

    companion object ContactListCompanion {
    }

    /**
     * Type 0 gives ContactItemHolder, 1 SettingItemRenderer and 2 CategoryItemRenderer; 3 and any
     * unknown number fall through to SectionHeaderHolder.
     */
    protected override fun createCreator(viewType: Int): ItemCreator<*> {
        when (viewType) {
            0 -> {
                return ContactItemHolder()
            }
            1 -> {
                return SettingItemRenderer()
            }
            2 -> {
                return CategoryItemRenderer()
            }
            3 -> {
                return SectionHeaderHolder()
            }
            else -> {
            }
        }
        return SectionHeaderHolder()
    }

    /**
     * The checks run in order and stop at the first class matched; e.g. a ContactModel gives 0 and
     * a plain String gives 3.
     */
    protected override fun getItemType(item: Any?): Int {
        if (item is ContactModel) {
            return 0
        } else if (item is MenuItem2) {
            return 1
        } else if (item is ContactCategoryItemModel) {
            return 2
        } else if (item is String) {
            return 3
        }
        // Items of any other class, including null, are treated as section headers, type 3.
        return 3
    }

    override fun getViewTypeCount(): Int {
        return 4
    }

    /**
     * Only header rows, type 3, are disabled; every other row reports enabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) != 3
    }

    class SettingItemRenderer : SettingItemViewFactory<MenuItem2>() {
        override fun createView(context: Context): View {
            return createSettingView(context)
        }

        override fun bind(holder: ViewHolder?, item: MenuItem2?, vararg payloads: Any?) {
            if (item == null) {
                return
            }
            // With no holder or item view there is nothing to update, so the bind stops.
            val itemView: View = holder?.getItemView() ?: return
            // The cast requires the row to have been built by createSettingView; any other view
            // here throws ClassCastException.
            val menuView: AbsSettingItemView = itemView as SettingItemView
            menuView.setIcon(item.iconResId)
            menuView.setIconColor(item.style)
            menuView.setTitle(item.title)
        }

        override fun getLayoutId(): Int = 0
    }

    class CategoryItemRenderer : SettingItemViewFactory<ContactCategoryItemModel>() {
        override fun createView(context: Context): View {
            // Icon and icon colour are fixed once at creation, so bind only has to update the
            // title for each category.
            val item: AbsSettingItemView = createSettingView(context) as SettingItemView
            item.setIcon(StringResIds.R)
            item.setIconColor(ColorIds.h)
            return item
        }

        override fun bind(
            holder: ViewHolder?,
            categoryContactItemModel: ContactCategoryItemModel?,
            vararg payloads: Any?
        ) {
            if (categoryContactItemModel == null) {
                return
            }
            val itemView: View = holder?.getItemView() ?: return
            val menuView: SettingItemView = itemView as SettingItemView
            // The title is looked up by category id through ContactIndexUtils, with the model's
            // name passed in as well.
            val title: String =
                ContactIndexUtils.getLabelByKey(categoryContactItemModel.categoryId,
                    categoryContactItemModel.name)
            menuView.setTitle(title)
        }

        override fun getLayoutId(): Int = 0
    }

    /**
     * Shared base that gives both setting-style renderers the same row construction.
     */
    abstract class SettingItemViewFactory<T> :
        ItemCreator<T> {
        protected fun createSettingView(context: Context): View {
            val item = SettingItemView(context)
            item.setIconSizeResId(ContactDimenRes.m)
            // The row is made non-clickable so the view itself does not consume clicks.
            item.setClickable(false)
            // Only the left padding is replaced with dimension d; top, right and bottom keep the
            // view's own values.
            item.setPadding(context.resources
                .getDimensionPixelSize(ContactDimenRes.d), item.paddingTop, item.paddingRight,
                item.paddingBottom)
            item.setBackgroundResource(ResourceIds.d)
            return item
        }
    }
}
