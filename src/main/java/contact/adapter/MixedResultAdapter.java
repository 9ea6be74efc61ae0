/*
 * Shows a mixed list in which AttachmentItem entries get a full contact-style row and all other
 * items are drawn as plain text rows through ValueItem. The attachment row reuses the inherited
 * selection, keyed by the item's URL, to show a check icon in selectable mode, or an avatar
 * otherwise.
 */
package contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.widget.common.AvatarImageView;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.util4.StringUtils2;
import mail.recipient.AttachmentItem;
import mail.recipient.ValueItem;

/**
 * 混合结果适配器
 */
public class MixedResultAdapter extends BaseAddressAdapter {


    public MixedResultAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    protected ItemCreator createCreator(int type) {
        return type == 0 ? new ResultItemHolder() : new TextItemHolder();
    }

    @Override
    protected int getItemType(Object item) {
        // Only AttachmentItem maps to type 0; every other item, whether a ValueItem or not, maps
        // to type 1 and is bound as a ValueItem.
        return item instanceof AttachmentItem ? 0 : (item instanceof ValueItem ? 1 : 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Not static, so bind can reach the adapter's isSelectable and isAddressSelected.
     */
    public class ResultItemHolder implements ItemCreator<AttachmentItem> {

        private ResultItemHolder() {
        }

        @Override
        public void bind(ViewHolder holder, AttachmentItem item, Object... args) {
            holder.setVisibility(ContactIds.DIVIDER, View.GONE);
            if (isSelectable()) {
                holder.setVisibility(ContactIds.AVATAR, View.GONE);
                holder.setVisibility(ContactIds.SELECT_ICON, View.VISIBLE);
                // The URL is the selection key here, so an address must be added to the adapter
                // under the same URL string to show as checked.
                holder.setTextRes(ContactIds.SELECT_ICON, isAddressSelected(item.getUrl()) ? StringResIds.CHECKED : StringResIds.UNCHECKED);
                holder.setTextColor(ContactIds.SELECT_ICON,
                        isAddressSelected(item.getUrl()) ? holder.getContext().getResources().getColor(ColorIds.CHECKED)
                                : holder.getContext().getResources().getColor(ColorIds.UNCHECKED));
            } else {
                // Rows that are not selectable show the avatar, loaded from the URL and the name,
                // and hide the check icon.
                holder.setVisibility(ContactIds.AVATAR, View.VISIBLE);
                holder.setVisibility(ContactIds.SELECT_ICON, View.GONE);
                ((AvatarImageView) holder.getView(ContactIds.AVATAR)).loadAvatar(item.getUrl(), item.getName());
            }
            // Adds the MIME type in parentheses when there is one: name "report" with type "pdf"
            // gives "report(pdf)", while an empty type leaves the name alone.
            String suffix = TextUtils.isEmpty(item.getMimeType()) ? "" : StringUtils2.concatStrings("(", item.getMimeType(), ")");
            holder.setText(ContactIds.NAME, StringUtils2.concatStrings(item.getName(), suffix));
            // The URL fills the email slot of the shared contact layout.
            holder.setText(ContactIds.EMAIL, item.getUrl());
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
     * Static because it needs nothing from the adapter; it only writes the item's name into the
     * text layout.
     */
    public static class TextItemHolder implements ItemCreator<ValueItem> {

        private TextItemHolder() {
        }

        @Override
        public void bind(ViewHolder holder, ValueItem item, Object... args) {
            holder.setText(ContactIds.NAME, item.getName());
        }

        @Override
        public View createView(Context context) {
            return null;
        }

        @Override
        public int getLayoutId() {
            return ContactLayouts.TEXT_ITEM;
        }
    }

}
