/*
 * Renders a mixed list of contacts and departments in an address list. getItemType sorts each item
 * into type 0 for a MineContactInfoModel and type 1 for anything else, and createCreator turns
 * that type into the matching row creator. GroupHolder fills a department row with its name.
 * ContactItemHolder fills a contact row with an avatar or a check icon, the name with its alias,
 * and the email, asking the adapter's isSelectable and isAddressSelected for selection state. Each
 * method first checks the shared IpChange field, and a handler that answers the method's key
 * supplies the result instead of the local body.
 */
package app.contact.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.alimei.contact.model.MineContactInfoModel;
import com.alibaba.alimei.contact.model.DepartmentInfoModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.contact.res.ColorIds;
import app.contact.res.ContactIds;
import app.contact.res.ContactLayouts;
import app.contact.res.StringResIds;

import app.util4.StringUtils2;

import contact.adapter.BaseAddressAdapter;

import app.adapter.holder.ViewHolder;
import app.adapter.creator.ItemCreator;

public class ContactListAdapter extends BaseAddressAdapter {
    /**
     * Read by every method of the class before it does its own work; a handler that supports a
     * method's key replaces that method's result.
     */
    private static transient /* synthetic */ IpChange $ipChange;

    @Override
    protected ItemCreator createCreator(int viewType) {
        IpChange change = $ipChange;
        // Type 0 gets a fresh ContactItemHolder, bound to this adapter as its enclosing instance,
        // and every other type gets a GroupHolder, so this numbering must match getItemType.
        ItemCreator creator = AndroidInstantRuntime.support(change, "-2084050803") ? ((ItemCreator) change.ipc$dispatch("-2084050803", new Object[]{this, Integer.valueOf(viewType)})) : viewType == 0 ? new ContactItemHolder() : new GroupHolder();
        return creator;
    }

    /**
     * Needs no adapter state, so it is static; it binds only the department name into textName of
     * the department layout.
     */
    public static class GroupHolder implements ItemCreator<DepartmentInfoModel> {
        private static transient /* synthetic */ IpChange $ipChange = null;

        private GroupHolder() {
            super();
        }

        @Override
        public View createView(Context context) {
            IpChange change = $ipChange;
            // Returns null unless a dispatch handler answers; the row layout comes from
            // getLayoutId.
            View view = AndroidInstantRuntime.support(change, "1319233940") ? ((View) change.ipc$dispatch("1319233940", new Object[]{this, context})) : null;
            return view;
        }

        @Override
        public void bind(ViewHolder holder, DepartmentInfoModel department, Object... args) {
            IpChange change = $ipChange;
            if (!AndroidInstantRuntime.support(change, "-844577438")) {
                // department is dereferenced without a check, so department rows must never hold
                // null.
                holder.setText(ContactIds.textName, department.getName());
            } else {
                change.ipc$dispatch("-844577438", new Object[]{this, holder, department, args});
            }
        }

        @Override
        public int getLayoutId() {
            IpChange change = $ipChange;
            // The layout is ContactLayouts.departmentItem unless a handler supplies another id.
            int layoutRes = AndroidInstantRuntime.support(change, "-884217583") ? ((Integer) change.ipc$dispatch("-884217583", new Object[]{this})).intValue() : ContactLayouts.departmentItem;
            return layoutRes;
        }
    }

    /**
     * Not static, because bind reads the enclosing adapter's selection state.
     */
    public class ContactItemHolder implements ItemCreator<MineContactInfoModel> {
        private static transient /* synthetic */ IpChange $ipChange;

        private ContactItemHolder() {
            super();
        }

        @Override
        public void bind(ViewHolder holder, MineContactInfoModel contact, Object... args) {
            // Stays empty when the contact has no alias, so the name shows without brackets.
            String aliasText = "";
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "43643532")) {
                change.ipc$dispatch("43643532", new Object[]{this, holder, contact, args});
                return;
            }

            // The extra view is hidden on every bind.
            holder.setVisibility(ContactIds.extraView, View.GONE);

            int viewId;
            // Both branches set the visibility of avatarView and checkIcon, so a reused holder
            // never keeps the other mode's view showing.
            if (ContactListAdapter.this.isSelectable()) {
                // selection mode shows a check icon instead of the avatar
                holder.setVisibility(ContactIds.avatarView, View.GONE);
                viewId = ContactIds.checkIcon;
                holder.setVisibility(viewId, View.VISIBLE);
                // The check icon is text set from a string resource, chosen by whether the
                // contact's email is among the selected addresses.
                int iconRes = ContactListAdapter.this.isAddressSelected(contact.getEmail()) ? StringResIds.iconChecked : StringResIds.iconUnchecked;
                holder.setTextRes(viewId, iconRes);
                int color;
                // Selection is looked up again for the color; the email is the selection key, so
                // contacts sharing an email show the same state.
                if (ContactListAdapter.this.isAddressSelected(contact.getEmail())) {
                    color = holder.getContext().getResources().getColor(ColorIds.checkedColor);
                } else {
                    color = holder.getContext().getResources().getColor(ColorIds.uncheckedColor);
                }
                holder.setTextColor(viewId, color);
            } else {
                viewId = ContactIds.avatarView;
                holder.setVisibility(viewId, View.VISIBLE);
                holder.setVisibility(ContactIds.checkIcon, View.GONE);
                ((AvatarImageView) holder.getView(viewId)).loadAvatar(contact.getEmail(), contact.getName());
            }

            if (!TextUtils.isEmpty(contact.getAlias())) {
                // An alias of "Bob" gives "(Bob)", so the name line reads "Alice(Bob)" with no
                // space between.
                aliasText = StringUtils2.concatStrings(new String[]{"(", contact.getAlias(), ")"});
            }
            holder.setText(ContactIds.textName, StringUtils2.concatStrings(new String[]{contact.getName(), aliasText}));
            holder.setText(ContactIds.textEmail, contact.getEmail());
        }

        @Override
        public View createView(Context context) {
            IpChange change = $ipChange;
            View view = AndroidInstantRuntime.support(change, "1135923004") ? ((View) change.ipc$dispatch("1135923004", new Object[]{this, context})) : null;
            return view;
        }

        @Override
        public int getLayoutId() {
            IpChange change = $ipChange;
            int layoutRes = AndroidInstantRuntime.support(change, "770200169") ? ((Integer) change.ipc$dispatch("770200169", new Object[]{this})).intValue() : ContactLayouts.contactItem;
            return layoutRes;
        }
    }

    public ContactListAdapter(Context context, boolean selectable) {
        super(context, selectable);
    }

    @Override
    public int getViewTypeCount() {
        IpChange change = $ipChange;
        // Two row types, 0 and 1, matching getItemType and createCreator.
        int count = AndroidInstantRuntime.support(change, "214737340") ? ((Integer) change.ipc$dispatch("214737340", new Object[]{this})).intValue() : 2;
        return count;
    }

    @Override
    protected int getItemType(Object item) {
        IpChange change = $ipChange;
        // Anything that is not a MineContactInfoModel, null included, maps to 1 and is drawn by
        // GroupHolder.
        int type = AndroidInstantRuntime.support(change, "154548974") ? ((Integer) change.ipc$dispatch("154548974", new Object[]{this, item})).intValue() : item instanceof MineContactInfoModel ? 0 : 1;
        return type;
    }
}
