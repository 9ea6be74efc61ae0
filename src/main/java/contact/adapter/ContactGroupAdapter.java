/*
 * Shows a group's members as a list in which String items become section headers and all other
 * items are drawn as contact rows from a ContactItemModel. getItemType sorts each item into type 0
 * or 1, createCreator picks the matching holder, and isEnabled lets only contact rows be clicked.
 * Each contact row reads the highlightName flag when it is bound, so a change to the flag shows on
 * rows bound after it.
 */
package contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.model.ContactItemModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.adapter.MultiTypeAdapter;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.util6.MailUtils;

/**
 * 群的联系人信息列表
 */

public class ContactGroupAdapter extends MultiTypeAdapter<Object> {

    private boolean highlightName;

    public ContactGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the 0 and 1 that getItemType returns; this count must cover
        // every type that method can return.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // 仅联系人为可点击
        return getItemViewType(position) == 0;
    }

    @Override
    protected int getItemType(Object item) {
        // 0, 联系人; 1, 标题
        return item instanceof String ? 1 : 0;
    }

    @Override
    protected ItemCreator createCreator(int type) {
        // Any type other than 1 falls through to the contact row holder.
        return type == 1 ? new GroupHeaderHolder() : new ContactRowHolder();
    }

    public void setHighlightName(boolean highlightName) {
        this.highlightName = highlightName;
    }

    /**
     * Not static, so bind can read the enclosing adapter's highlightName.
     */
    public class ContactRowHolder implements ItemCreator<ContactItemModel> {

        private ContactRowHolder() {
        }

        @Override
        public void bind(ViewHolder holder, ContactItemModel item, Object... args) {
            holder.setText(ContactIds.EMAIL, item.email);
            MailNameTextView tvName = (MailNameTextView) holder.getView(ContactIds.NAME);
            // The name view gets both the email and the name, plus the adapter's highlight flag.
            tvName.bindName(item.email, item.name, highlightName);

            AvatarImageView ivAvatar = (AvatarImageView) holder.getView(ContactIds.AVATAR);
            // The avatar's fallback text uses the display name built from the email and the name.
            String name = MailUtils.getDisplayName(item.email, item.name);
            ivAvatar.loadAvatar(item.email, name);
            // The divider is hidden on every contact row.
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

    public static class GroupHeaderHolder implements ItemCreator<String> {

        private GroupHeaderHolder() {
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
            // A null or empty title is shown as an empty string.
            holder.setText(ContactIds.SECTION_TITLE, TextUtils.isEmpty(item) ? "" : item);
        }
    }
}
