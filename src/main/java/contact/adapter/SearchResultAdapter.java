/*
 * Lists contact search results in a single view type and highlights the current search key in the
 * name and email of each SearchContactModel row. The search key and highlight mode are stored on
 * the adapter and read at bind time, so they should be set before the list is refreshed. As in the
 * section adapter, a row shows either a check icon keyed by email or an avatar, depending on the
 * selectable flag.
 */
package contact.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.biz.base.ui.library.widget.MailNameTextView;
import com.alibaba.alimei.contact.model.SearchContactModel;
import com.alibaba.alimei.widget.common.AvatarImageView;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.util2.TextHighlighter;
import app.util6.MailUtils;

/**
 * 搜索结果列表
 */
public class SearchResultAdapter extends BaseAddressAdapter {

    private String searchKey;
    /**
     * Only zero versus non-zero matters, because bind passes highlightMode != 0 as the name
     * highlight flag.
     */
    private int highlightMode;

    public SearchResultAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    /**
     * 设置高亮方式
     */
    public void setHighlightMode(int highlightMode) {
        this.highlightMode = highlightMode;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    protected ItemCreator createCreator(int type) {
        return new SearchResultHolder();
    }

    @Override
    protected int getItemType(Object item) {
        // Every item has the same type and createCreator always returns the same holder, so every
        // item must be a SearchContactModel.
        return 0;
    }

    public class SearchResultHolder implements ItemCreator<SearchContactModel> {

        private SearchResultHolder() {
        }

        @Override
        public void bind(ViewHolder holder, SearchContactModel item, Object... args) {

            holder.setText(ContactIds.EMAIL, item.email);
            MailNameTextView tvName = (MailNameTextView) holder.getView(ContactIds.NAME);
            // The search key is given to the name view before bindName is called with the
            // highlight flag.
            tvName.setSearchKey(searchKey);
            tvName.bindName(item.email, item.name, highlightMode != 0);

            // If highlighting throws anything at all, the row falls back to the plain email.
            try {
                holder.setText(ContactIds.EMAIL, TextHighlighter.highlight(item.email, searchKey, false));
            } catch (Throwable e) {
                holder.setText(ContactIds.EMAIL, item.email);
            }
            holder.setVisibility(ContactIds.AVATAR, isSelectable() ? View.GONE : View.VISIBLE);
            holder.setVisibility(ContactIds.SELECT_ICON, isSelectable() ? View.VISIBLE : View.GONE);
            if (isSelectable()) {
                // The checked state is looked up by email in the inherited selection.
                holder.setTextRes(ContactIds.SELECT_ICON, isAddressSelected(item.email) ? StringResIds.CHECKED : StringResIds.UNCHECKED);
                holder.setTextColor(ContactIds.SELECT_ICON,
                        isAddressSelected(item.email) ? holder.getContext().getResources().getColor(ColorIds.CHECKED)
                                : holder.getContext().getResources().getColor(ColorIds.UNCHECKED));
            } else {
                // The avatar is loaded without the showAvatars flag, unlike in the section
                // adapter.
                AvatarImageView ivAvatar = (AvatarImageView) holder.getView(ContactIds.AVATAR);
                String name = MailUtils.getDisplayName(item.email, item.name);
                ivAvatar.loadAvatar(item.email, name);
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

}
