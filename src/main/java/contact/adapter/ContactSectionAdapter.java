/*
 * Lists contacts grouped under section headers: String items are headers, other items are
 * ContactModel rows, and only rows can be clicked. In selectable mode each row shows a check icon
 * whose text and color come from the inherited address selection, looked up by the contact's
 * email. Otherwise the row shows an avatar, loaded with the inherited showAvatars flag. The name
 * is bound through the overridable bindName, so subclasses can change how the name line is drawn.
 */
package contact.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.util6.MailUtils;

/**
 * 分组联系人列表
 */
public class ContactSectionAdapter extends BaseAddressAdapter {

    public ContactSectionAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    protected int getItemType(Object item) {
        // Strings are header titles (type 1); anything else is treated as a contact (type 0).
        if (item instanceof String) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected ItemCreator createCreator(int type) {
        if (type == 0) {
            return new ContactItemHolder();
        } else {
            return new SectionHeaderHolder();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers have type 1 and so cannot be clicked.
        return getItemViewType(position) == 0;
    }

    /**
     * Not static, so bind can call the adapter's isSelectable, isAddressSelected and bindName and
     * read showAvatars.
     */
    public class ContactItemHolder implements ItemCreator<ContactModel> {

        protected ContactItemHolder() {
        }

        @Override
        public void bind(ViewHolder holder, ContactModel item, Object... args) {

            holder.setText(ContactIds.EMAIL, item.email);
            MailNameTextView tvName = (MailNameTextView) holder.getView(ContactIds.NAME);
            // Goes through bindName so that subclasses can override the name rendering without
            // replacing the whole holder.
            bindName(tvName, item);

            // The avatar and the check icon share the same slot in the row, and the selectable
            // flag decides which one of them is visible.
            holder.setVisibility(ContactIds.AVATAR, isSelectable() ? View.GONE : View.VISIBLE);
            holder.setVisibility(ContactIds.SELECT_ICON, isSelectable() ? View.VISIBLE : View.GONE);
            if (isSelectable()) {
                // Selection is matched on the email string, so the email must equal the key under
                // which the address was added.
                holder.setTextRes(ContactIds.SELECT_ICON, isAddressSelected(item.email) ? StringResIds.CHECKED : StringResIds.UNCHECKED);
                holder.setTextColor(ContactIds.SELECT_ICON,
                        isAddressSelected(item.email) ? holder.getContext().getResources()
                                .getColor(ColorIds.CHECKED)
                                : holder.getContext().getResources().getColor(ColorIds.UNCHECKED));
            } else {
                // The avatar is loaded only when not selectable, since in selectable mode its view
                // is hidden.
                AvatarImageView ivAvatar = (AvatarImageView) holder.getView(ContactIds.AVATAR);
                String name = MailUtils.getDisplayName(item.email, item.name);
                ivAvatar.loadAvatar(item.email, name, showAvatars);
            }
            holder.setVisibility(ContactIds.DIVIDER, View.GONE);
        }

        @Override
        public View createView(Context context) {
            return null;
        }

        @Override
        public int getLayoutId() {
            return ContactLayouts.CONTACT_ITEM;
        }
    }

    /**
     * 绑定姓名
     *
     * @param view 视图
     * @param item 数据项
     */
    protected void bindName(MailNameTextView view, ContactModel item) {
        // A null view or item leaves the view unchanged; otherwise the view shows the display name
        // built from the email and the name.
        if (view != null && item != null)
            view.setText(MailUtils.getDisplayName(item.email, item.name));
    }

    public class SectionHeaderHolder implements ItemCreator<String> {

        protected SectionHeaderHolder() {
        }


        @Override
        public View createView(Context context) {
            return null;
        }

        @Override
        public int getLayoutId() {
            return ContactLayouts.SECTION_HEADER;
        }

        @Override
        public void bind(ViewHolder holder, String item, Object... args) {
            // The title is passed as it is, with no null-to-empty conversion as in the group
            // adapter's header.
            holder.setText(ContactIds.SECTION_TITLE, item);
        }
    }
}
