package com.alibaba.openim.demo.imkit.contact.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.openim.demo.imkit.base.ListAdapter;
import com.alibaba.openim.demo.imkit.base.ViewHolder;
import com.alibaba.openim.demo.imkit.business.ContactServiceFacade;
import com.alibaba.openim.demo.imkit.contact.viewholder.ContactViewHolder;
import com.alibaba.openim.demo.imkit.route.Router;
import com.alibaba.wukong.im.User;

/**
 * One IM user in the contact list: shown by nickname (the open id when it has none); in the
 * facade's choose mode its row has a check box that picks the user for a new chat.
 */
@Router(ContactViewHolder.class)
public class Contact implements ListAdapter.RowItem {
    private final User user;
    private ContactServiceFacade serviceFacade;
    private long currentUserId;

    public Contact(User user) {
        this.user = user;
    }

    public void setServiceFacade(ContactServiceFacade serviceFacade) {
        this.serviceFacade = serviceFacade;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    /** The user's open id as text. */
    public String getId() {
        return String.valueOf(user.openId());
    }

    private String getName() {
        return TextUtils.isEmpty(user.nickname()) ? getId() : user.nickname();
    }

    @Override
    public void showRow(Context context, ViewHolder holder) {
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        contactHolder.nameView.setText(getName());
        boolean choose = serviceFacade != null && serviceFacade.isChooseMode();
        contactHolder.checkBox.setOnCheckedChangeListener(null);
        contactHolder.checkBox.setVisibility(choose ? View.VISIBLE : View.GONE);
        if (choose) {
            contactHolder.checkBox.setChecked(serviceFacade.isChecked(user.openId()));
            contactHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    serviceFacade.onCheckToggle(isChecked, user.openId(), user.nickname());
                }
            });
        }
    }
}
