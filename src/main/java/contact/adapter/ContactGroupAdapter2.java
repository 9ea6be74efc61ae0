/*
 * Lists mail groups in an address list using a single row type. The adapter reports one view type,
 * gives every item type 0 and builds a GroupItemBinder for it. The binder fills each row from an
 * OrgMailGroupItemModel and shows either an indicator or a selection label, depending on the base
 * adapter's selectable mode.
 */
package contact.adapter;

import android.content.Context;
import android.view.View;

import com.alibaba.alimei.contact.model.OrgMailGroupItemModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.adapter.creator.ItemCreator;
import app.adapter.holder.ViewHolder;
import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;
import app.util4.StringUtils2;
import app.util6.MailUtils;

/**
 * 组列表适配器
 */
public class ContactGroupAdapter2 extends BaseAddressAdapter {
    private static transient IpChange $ipChange;

    public ContactGroupAdapter2(Context context, boolean hideAvatar) {
        super(context, hideAvatar);
    }

    /**
     * Must agree with getItemType and createCreator, which also only know type 0.
     */
    @Override
    public int getViewTypeCount() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "796001398")) {
            return (Integer) change.ipc$dispatch("796001398", new Object[]{this});
        }
        return 1;
    }

    /**
     * A row is enabled only when its view type is 0, the one type getItemType returns.
     */
    @Override
    public boolean isEnabled(int position) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "164338641")) {
            return (Boolean) change.ipc$dispatch("164338641", new Object[]{this, position});
        }
        return getItemViewType(position) == 0;
    }

    @Override
    protected int getItemType(Object item) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-1883282572")) {
            return (Integer) change.ipc$dispatch("-1883282572", new Object[]{this, item});
        }
        return 0;
    }

    /**
     * viewType is ignored; each call builds a new binder.
     */
    @Override
    protected ItemCreator createCreator(int viewType) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "1754643399")) {
            return (ItemCreator) change.ipc$dispatch("1754643399", new Object[]{this, viewType});
        }
        return new GroupItemBinder();
    }

    /**
     * Being a non-static inner class, each binder reads isSelectable and isAddressSelected from
     * the adapter that created it.
     */
    public class GroupItemBinder implements ItemCreator<OrgMailGroupItemModel> {
        private static transient IpChange $ipChange;

        private GroupItemBinder() {}

        /**
         * Returns no view; the row layout is named by getLayoutId instead.
         */
        @Override
        public View createView(Context context) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "307344207")) {
                return (View) change.ipc$dispatch("307344207", new Object[]{this, context});
            }
            return null;
        }

        @Override
        public int getLayoutId() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "753581942")) {
                return (Integer) change.ipc$dispatch("753581942", new Object[]{this});
            }
            return ContactLayouts.group_item;
        }

        @Override
        public void bind(ViewHolder viewHolder, OrgMailGroupItemModel item, Object... params) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1386828442")) {
                change.ipc$dispatch("-1386828442", new Object[]{this, viewHolder, item, params});
            } else {
                // Example: with a display name Sales and memberNumber 12 the row shows Sales(12);
                // a count of zero or less adds nothing.
                String groupName = MailUtils.getDisplayName(item.email, item.name);
                if (item.memberNumber > 0) {
                    groupName = StringUtils2.concatStrings(groupName, "(", String.valueOf(item.memberNumber), ")");
                }
                viewHolder.setText(ContactIds.item_email, item.displayEmail);
                viewHolder.setText(ContactIds.item_name, groupName);
                // In selectable mode the select label replaces the indicator; otherwise the
                // indicator shows and the label is hidden, so exactly one of the two is visible.
                viewHolder.setVisibility(ContactIds.item_indicator, isSelectable() ? View.GONE : View.VISIBLE);
                viewHolder.setVisibility(ContactIds.item_select, isSelectable() ? View.VISIBLE : View.GONE);

                if (isSelectable()) {
                    // Selection is looked up by displayEmail, the value shown in the email field,
                    // not by item.email.
                    viewHolder.setTextRes(ContactIds.item_select, isAddressSelected(item.displayEmail) ? StringResIds.selected : StringResIds.unselected);
                    viewHolder.setTextColor(ContactIds.item_select, isAddressSelected(item.displayEmail) ? viewHolder.getContext().getResources().getColor(ColorIds.select_checked)
                            : viewHolder.getContext().getResources().getColor(ColorIds.select_unchecked));
                }

                // Group rows never show a divider.
                viewHolder.setVisibility(ContactIds.item_divider, View.GONE);
            }
        }

    }

}
